/*
 * Extends the SQL Server dialect so that, when Hibernate infers a type from JDBC metadata such as
 * native query columns, character types map to string, DATE to date and DECIMAL to big_decimal.
 */
package org.quademex.support.hibernate.dialect;

public class SQLServerDialect extends org.hibernate.dialect.SQLServerDialect {
    /**
     * 构造函数
     */
    public SQLServerDialect() {
        super.registerHibernateType(java.sql.Types.CHAR, "string");
        super.registerHibernateType(java.sql.Types.NCHAR, "string");
        super.registerHibernateType(java.sql.Types.NVARCHAR, "string");
        super.registerHibernateType(java.sql.Types.VARCHAR, "string");

        super.registerHibernateType(java.sql.Types.DATE, "date");

        super.registerHibernateType(java.sql.Types.DECIMAL, "big_decimal");
    }
}
