package org.quademex.support.hibernate;

import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Hibernate DAO whose SessionFactory is injected; its work runs in the caller's transaction.
 */
public class GenericHibernateDao extends HibernateDaoSupport {

	/**
	 * Runs the work on the JDBC connection of the current Hibernate session.
	 */
	public void doJdbcWork(final Work work) {
		// HibernateTemplate uses the session bound to the current transaction, so the work's
		// statements run in it. Failures come out as Spring DataAccessException subclasses.
		getHibernateTemplate().execute(new HibernateCallback<Object>() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				session.doWork(work);
				// No result. The work hands values back through its own state.
				return null;
			}
		});
	}
}
