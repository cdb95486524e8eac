/*
 * Runs a Hibernate Work, such as a ProcedureWork, through the injected GenericHibernateDao. The
 * call runs in a read-only Spring transaction with read-uncommitted isolation and a 30-second
 * timeout. The DAO must be set through the setter before callProcedure is used.
 */
package org.quademex.support.hibernate;

import org.quademex.support.command.Utils;
import org.hibernate.jdbc.Work;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

public class ProcedureActionHelper extends Utils {

	protected GenericHibernateDao genericHibernateDao;

	@Transactional(
			isolation 	= Isolation.READ_UNCOMMITTED, 
			timeout 	= 30, 
			readOnly 	= true)
	public void callProcedure(Work work) {
		genericHibernateDao.doJdbcWork(work);
	}
	
	public final void setGenericHibernateDao(GenericHibernateDao genericHibernateDao) {
		this.genericHibernateDao = genericHibernateDao;
	}
}
