package org.quademex.support.hibernate.dialect;

public class SQLServerDialect extends org.hibernate.dialect.SQLServerDialect {
    /**
     * 构造函数
     */
    public SQLServerDialect() {
        // Maps JDBC column types to Hibernate type names so schema reads resolve CHAR, NCHAR,
        // NVARCHAR and VARCHAR columns as string.
        super.registerColumnType(java.sql.Types.CHAR, "string");
        super.registerColumnType(java.sql.Types.NCHAR, "string");
        super.registerColumnType(java.sql.Types.NVARCHAR, "string");
        super.registerColumnType(java.sql.Types.VARCHAR, "string");

        super.registerColumnType(java.sql.Types.DATE, "date");

        super.registerColumnType(java.sql.Types.DECIMAL, "big_decimal");
    }
}
