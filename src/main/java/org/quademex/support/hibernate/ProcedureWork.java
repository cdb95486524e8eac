/*
 * Template for calling a stored procedure on the JDBC Connection that Hibernate passes to a Work.
 * execute prepares the call string given to the constructor and lets the subclass bind inputs and
 * register outputs through setParams. It then runs the call as a query and hands the result set,
 * the statement and the index returned by setParams to readResult. On SQLException the procedure
 * text is logged and the exception rethrown. The result set and statement are closed on every
 * path.
 */
package org.quademex.support.hibernate;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.quademex.support.jdbc.StatementUtils;
import org.hibernate.jdbc.Work;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public abstract class ProcedureWork extends StatementUtils implements Work {
	
	private static final Logger logger = LoggerFactory.getLogger(ProcedureWork.class);
	
	private final String procedure;
	
	protected ProcedureWork(String procedure) {
		this.procedure = procedure;
	}

	@Override
	public final void execute(Connection connection) throws SQLException {
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try {
			cstmt = connection.prepareCall(procedure);
			//设置参数
			int index = setParams(cstmt);
			//执行存储过程
			rs = cstmt.executeQuery();
			//获取结果集
			readResult(rs, cstmt, index);
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error(new StringBuilder("exception occured during call procedure: ").append(procedure).toString());
			}
			throw e;
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(cstmt);
		}
	}
	
	/**
	 * 设置参数和输出参数
	 * @param cstmt
	 * @return 下一个输出参数的index
	 */
	protected abstract int setParams(CallableStatement cstmt) throws SQLException;
	
	/**
	 * nextIndex is the value setParams returned, so output parameters can be read by position from
	 * statement.
	 */
	protected abstract void readResult(ResultSet rs, CallableStatement statement, int nextIndex) throws SQLException;
}
