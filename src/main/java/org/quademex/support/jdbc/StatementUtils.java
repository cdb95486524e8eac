package org.quademex.support.jdbc;

/**
 * Base of JDBC statement work such as ProcedureWork.
 */
public abstract class StatementUtils {

}
