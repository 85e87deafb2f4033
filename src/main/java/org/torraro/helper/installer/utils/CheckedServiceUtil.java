/*
 * Keeps one shared, static list of service names and reports whether a given name is in it; an
 * empty list means no service is checked.
 */
package org.torraro.helper.installer.utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class CheckedServiceUtil {
    private CheckedServiceUtil() {
    }

    public static List<String> checkedServices = new ArrayList<>();

    public static List<String> getCheckedServices() {
        return checkedServices;
    }

    /**
     * Clears and refills the same list in place, so references already taken from
     * getCheckedServices see the new names.
     */
    public static void setCheckedServices(List<String> checkedServiceList) {
        checkedServices.clear();
        checkedServices.addAll(checkedServiceList);
    }

    public static Boolean isNeedChecked(String serviceName) {
        return !CollectionUtils.isEmpty(checkedServices) && checkedServices.contains(serviceName);
    }

}
