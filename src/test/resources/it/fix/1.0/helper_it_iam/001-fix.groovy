databaseChangeLog {
    changeSet(id: 'fix-001', author: 'it') {
        insert(tableName: 'demo_user') {
            column(name: 'id', valueNumeric: 2)
            column(name: 'name', value: 'from-fix-folder')
        }
    }
}
