databaseChangeLog {
    changeSet(id: '001-user', author: 'it') {
        createTable(tableName: 'demo_user') {
            column(name: 'id', type: 'BIGINT') {
                constraints(primaryKey: true)
            }
            column(name: 'name', type: 'VARCHAR(64)')
        }
    }
    changeSet(id: '002-user-email', author: 'it') {
        addColumn(tableName: 'demo_user') {
            column(name: 'email', type: 'VARCHAR(128)')
        }
    }
}
