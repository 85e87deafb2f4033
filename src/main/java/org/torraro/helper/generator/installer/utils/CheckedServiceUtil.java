/*
 * Keeps one shared static list of service names and reports whether a given name is in it; the
 * setter swaps contents, not the list object.
 */
package org.torraro.helper.generator.installer.utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class CheckedServiceUtil {

    // 工具类，使用时候不能实例化
    private CheckedServiceUtil() {
    }

    public static List<String> checkedServices = new ArrayList<>();

    public static List<String> getCheckedServices() {
        return checkedServices;
    }

    /**
     * Clearing and refilling in place keeps the same list instance, so a list returned earlier by
     * getCheckedServices shows the new names.
     */
    public static void setCheckedServices(List<String> pCheckedServices){
        checkedServices.clear();
        checkedServices.addAll(pCheckedServices);
    }

    /**
     * An empty list or an absent name gives false.
     */
    public static Boolean isNeedChecked(String name){
        if (!CollectionUtils.isEmpty(checkedServices) && checkedServices.contains(name)){
            return true;
        }
        return false;
    }
}
