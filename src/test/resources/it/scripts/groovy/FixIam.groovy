import groovy.sql.Sql

def fix(Map ds) {
    def sql = Sql.newInstance(ds.url, ds.username, ds.password, ds['driver-class-name'])
    try {
        sql.executeUpdate("update demo_user set name = 'fixed-by-groovy' where id = 1")
    } finally {
        sql.close()
    }
}
