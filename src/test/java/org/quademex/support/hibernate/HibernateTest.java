/*
 * Integration tests for the Hibernate helpers against a Spring context loaded from context.xml
 * beside this class. start saves three items (apple 5 Paris/Main, Pineapple 10 Lyon/Main, cherry
 * 20 Paris/Side), which all tests share, and binds itemsFrom to a database alias that the
 * procedure tests call through ProcedureActionHelper. The example tests add a QueryExample to an
 * Item criteria query and compare the sorted names. The user-type tests save a Holder in one
 * session, read it back in a new one through saveAndLoad, and check how values, nulls and empty
 * columns survive.
 */
package org.quademex.support.hibernate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.MatchMode;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quademex.support.LogCapture;
import org.quademex.support.hibernate.dialect.SQLServerDialect;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class HibernateTest {

	/**
	 * Embedded part of Item. The public no-argument constructor lets Hibernate create it.
	 */
	public static class Address {
		String city;
		String street;

		public Address() {
		}

		Address(String city, String street) {
			this.city = city;
			this.street = street;
		}
	}

	/**
	 * Mapped entity whose package-private fields the tests read directly. The convenience
	 * constructor leaves id unset so save assigns it.
	 */
	public static class Item {
		Long id;
		String name;
		Integer amount;
		Date created;
		Address address;

		public Item() {
		}

		Item(String name, Integer amount, Date created, Address address) {
			this.name = name;
			this.amount = amount;
			this.created = created;
			this.address = address;
		}

		public String getName() {
			return name;
		}
		public Integer getAmount() {
			return amount;
		}
		public Date getCreated() {
			return created;
		}
		public Address getAddress() {
			return address;
		}
	}

	public static class ItemExample extends Item {
		Integer minAmount;
		Integer maxAmount;

		public Integer getMinAmount() {
			return minAmount;
		}
		public Integer getMaxAmount() {
			return maxAmount;
		}
	}

	/**
	 * Entity with one field per user-type mapping under test: booleans, arrays, a string list, a
	 * time zone and an arbitrary object.
	 */
	public static class Holder {
		Long id;
		Boolean flag;
		Boolean enabled;
		int[] numbers;
		BigDecimal[] decimals;
		List<String> tags;
		TimeZone zone;
		Object extra;

		public List<String> getTags() {
			return tags;
		}
		public TimeZone getZone() {
			return zone;
		}
	}

	/** The stored procedure: names of the items with at least the amount. */
	public static ResultSet itemsFrom(Connection connection, int amount) throws SQLException {
		// Must stay public and static, because the alias created in start binds the SQL call to
		// this method by class and name.
		PreparedStatement statement = connection.prepareStatement("select name from item where amount >= ? order by name");
		statement.setInt(1, amount);
		return statement.executeQuery();
	}

	private static ClassPathXmlApplicationContext context;
	private static SessionFactory sessionFactory;

	@BeforeClass
	public static void start() throws Exception {
		// context.xml is resolved relative to this class's package.
		context = new ClassPathXmlApplicationContext("context.xml", HibernateTest.class);
		sessionFactory = context.getBean(SessionFactory.class);
		Session session = sessionFactory.openSession();
		session.beginTransaction();
		// After this, {call ITEMS_FROM(?)} runs itemsFrom above.
		session.createSQLQuery("create alias ITEMS_FROM for \"" + HibernateTest.class.getName() + ".itemsFrom\"").executeUpdate();
		session.save(new Item("apple", 5, java.sql.Date.valueOf("2026-03-01"), new Address("Paris", "Main")));
		session.save(new Item("Pineapple", 10, java.sql.Date.valueOf("2026-03-02"), new Address("Lyon", "Main")));
		session.save(new Item("cherry", 20, java.sql.Date.valueOf("2026-03-03"), new Address("Paris", "Side")));
		session.getTransaction().commit();
		session.close();
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	/**
	 * Collects the returned names and records the transaction settings in force while the result
	 * is read.
	 */
	static class NamesWork extends ProcedureWork {
		final List<String> names = new ArrayList<String>();
		boolean readOnly;
		Integer isolation;

		NamesWork(String procedure) {
			super(procedure);
		}

		@Override
		protected int setParams(CallableStatement cstmt) throws SQLException {
			// Binds the amount 10 to the single placeholder and returns 2, the index just after
			// it.
			cstmt.setInt(1, 10);
			return 2;
		}

		@Override
		protected void readResult(ResultSet rs, CallableStatement statement, int nextIndex) throws SQLException {
			while (rs.next()) {
				names.add(rs.getString(1));
			}
			// Read inside readResult, so they reflect the transaction the helper opened around the
			// call.
			readOnly = TransactionSynchronizationManager.isCurrentTransactionReadOnly();
			isolation = TransactionSynchronizationManager.getCurrentTransactionIsolationLevel();
		}
	}

	@Test
	public void procedureRunsInReadOnlyTransaction() {
		ProcedureActionHelper helper = context.getBean(ProcedureActionHelper.class);
		NamesWork work = new NamesWork("{call ITEMS_FROM(?)}");
		helper.callProcedure(work);
		// Amount 10 or more selects Pineapple (10) and cherry (20), in the order the query's order
		// by gives.
		assertEquals(Arrays.asList("Pineapple", "cherry"), work.names);
		assertTrue(work.readOnly);
		// The helper is expected to run procedures read-only at read-uncommitted isolation.
		assertEquals(Integer.valueOf(Connection.TRANSACTION_READ_UNCOMMITTED), work.isolation);
	}

	@Test
	public void procedureFailureIsLoggedAndRethrown() {
		LogCapture log = LogCapture.of(ProcedureWork.class);
		try {
			context.getBean(ProcedureActionHelper.class).callProcedure(new NamesWork("{call NO_SUCH_PROC(?)}"));
			fail();
		} catch (RuntimeException e) {
			// Walks to the innermost cause, because the SQLException may be wrapped more than
			// once.
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertTrue(cause instanceof SQLException);
		}
		// ProcedureWork's logger must name the procedure that failed.
		assertTrue(log.contains("NO_SUCH_PROC"));
	}

	/**
	 * Runs the example in its own session and sorts the names naturally (Pineapple, apple,
	 * cherry), so results compare regardless of database order.
	 */
	private static List<String> names(QueryExample example) {
		Session session = sessionFactory.openSession();
		try {
			List<String> names = new ArrayList<String>();
			for (Object item : session.createCriteria(Item.class).add(example).list()) {
				names.add(((Item) item).name);
			}
			Collections.sort(names);
			return names;
		} finally {
			session.close();
		}
	}

	private static List<String> list(String... names) {
		return Arrays.asList(names);
	}

	@Test
	public void queryByExample() {
		// A name alone matches exactly, and null properties add no condition.
		assertEquals(list("apple"), names(QueryExample.create(new Item("apple", null, null, null))));
		assertEquals(list("cherry"), names(QueryExample.create(new Item(null, 20, java.sql.Date.valueOf("2026-03-03"), null))));
		// With min 6 and max 20 the result is Pineapple (10) and cherry (20). apple (5) is left
		// out, and cherry shows the upper bound includes 20.
		ItemExample bounds = new ItemExample();
		bounds.minAmount = 6;
		bounds.maxAmount = 20;
		assertEquals(list("Pineapple", "cherry"), names(QueryExample.create(bounds)));
		// Like with MatchMode.END makes pple match names ending in it: apple and Pineapple, but
		// not cherry.
		assertEquals(list("Pineapple", "apple"),
				names(QueryExample.create(new Item("pple", null, null, null)).setLikeEnabled(true, MatchMode.END)));
		// Without an explicit mode, pple finds no row, so the default is not a suffix match.
		assertEquals(list(), names(QueryExample.create(new Item("pple", null, null, null)).setLikeEnabled(true)));
		// Ignore case lets PINEAPPLE find Pineapple.
		assertEquals(list("Pineapple"), names(QueryExample.create(new Item("PINEAPPLE", null, null, null)).setIgnoreCaseEnabled(true)));
		// Properties of the embedded part are compared too: city Paris matches apple and cherry,
		// and adding street Side narrows the result to cherry.
		assertEquals(list("apple", "cherry"), names(QueryExample.create(new Item(null, null, null, new Address("Paris", null)))));
		assertEquals(list("cherry"), names(QueryExample.create(new Item(null, null, null, new Address("Paris", "Side")))));
	}

	@Test
	public void queryByExampleSkipsEmptyValues() {
		List<String> all = list("Pineapple", "apple", "cherry");
		assertEquals(all, names(QueryExample.create(new Item())));
		// An empty string, a zero and an embedded part that holds only an empty string all add no
		// condition, so every item matches.
		assertEquals(all, names(QueryExample.create(new Item("", 0, null, new Address("", null)))));
		// An excluded property is ignored even when it is set.
		assertEquals(all, names(QueryExample.create(new Item("nothing", null, null, null)).excludeProperty("name")));
		// Nested paths can be excluded by their dotted name. With street dropped only Lyon
		// applies, which leaves Pineapple.
		assertEquals(list("Pineapple"), names(QueryExample.create(new Item(null, null, null, new Address("Lyon", "Main")))
				.excludeProperty("address.street")));

		Holder holder = holder();
		// No other Holder saved by these tests has this zone. A count of exactly one shows the
		// zone is compared, and the example's one-element tag list does not exclude the row.
		holder.zone = TimeZone.getTimeZone("Pacific/Chatham");
		saveAndLoad(holder, null);
		Holder example = new Holder();
		example.tags = list("a");
		example.zone = holder.zone;
		Session session = sessionFactory.openSession();
		try {
			assertEquals(1, session.createCriteria(Holder.class).add(QueryExample.create(example)).list().size());
		} finally {
			session.close();
		}
	}

	@Test
	public void sqlServerDialectMapsJdbcTypesToHibernateTypes() {
		SQLServerDialect dialect = new SQLServerDialect();
		for (int type : new int[] { Types.CHAR, Types.NCHAR, Types.NVARCHAR, Types.VARCHAR }) {
			// All four character codes, the national ones included, map to string.
			assertEquals("string", dialect.getHibernateTypeName(type));
		}
		assertEquals("date", dialect.getHibernateTypeName(Types.DATE));
		assertEquals("big_decimal", dialect.getHibernateTypeName(Types.DECIMAL));
		// getTypeName still gives the column type for a varchar of length 50.
		assertTrue(dialect.getTypeName(Types.VARCHAR, 50, 0, 0).startsWith("varchar"));
	}

	/**
	 * Commits the save in one session. Raw SQL runs only after a flush, so the row already exists
	 * to update. The entity is then loaded in a new session, so values come from the database and
	 * not from the first session's cache.
	 */
	private static Holder saveAndLoad(Holder holder, String update) {
		Session session = sessionFactory.openSession();
		session.beginTransaction();
		session.save(holder);
		if (update != null) {
			session.flush();
			session.createSQLQuery(update).executeUpdate();
		}
		session.getTransaction().commit();
		session.close();
		session = sessionFactory.openSession();
		try {
			return (Holder) session.get(Holder.class, holder.id);
		} finally {
			session.close();
		}
	}

	/**
	 * Sample values: an unsorted int array, decimals with scale and sign, an empty string among
	 * the tags, and a map in the object field.
	 */
	private static Holder holder() {
		Holder holder = new Holder();
		holder.flag = Boolean.TRUE;
		holder.enabled = Boolean.TRUE;
		holder.numbers = new int[] { 3, 1, 2 };
		holder.decimals = new BigDecimal[] { new BigDecimal("1.50"), new BigDecimal("-2") };
		holder.tags = new ArrayList<String>(list("a", "", "b c"));
		holder.zone = TimeZone.getTimeZone("Asia/Tokyo");
		Map<String, Object> extra = new LinkedHashMap<String, Object>();
		extra.put("size", 3);
		extra.put("label", "x");
		holder.extra = extra;
		return holder;
	}

	@Test
	public void userTypesKeepValues() {
		Holder holder = holder();
		Holder loaded = saveAndLoad(holder, null);
		assertEquals(Boolean.TRUE, loaded.flag);
		assertEquals(Boolean.TRUE, loaded.enabled);
		assertArrayEquals(holder.numbers, loaded.numbers);
		// BigDecimal arrays are compared with equals, so 1.50 must come back with its scale of 2.
		assertArrayEquals(holder.decimals, loaded.decimals);
		assertEquals(holder.tags, loaded.tags);
		assertEquals("Asia/Tokyo", loaded.zone.getID());
		assertEquals(holder.extra, loaded.extra);

		holder = holder();
		holder.flag = Boolean.FALSE;
		// A null enabled is expected to load as false.
		holder.enabled = null;
		// extra can hold any object, here an Address instead of a map.
		holder.extra = new Address("Lyon", "Rue A");
		loaded = saveAndLoad(holder, null);
		assertFalse(loaded.flag);
		assertFalse(loaded.enabled);
		assertEquals("Rue A", ((Address) loaded.extra).street);

		Session session = sessionFactory.openSession();
		session.beginTransaction();
		((Address) ((Holder) session.get(Holder.class, holder.id)).extra).street = "Rue B";
		// Only the street inside the loaded object changed. The commit must still write it, so the
		// type has to notice changes inside the value.
		session.getTransaction().commit();
		// Clearing drops the cached entity, so the next get reads the row again.
		session.clear();
		assertEquals("Rue B", ((Address) ((Holder) session.get(Holder.class, holder.id)).extra).street);
		session.close();
	}

	@Test
	public void userTypesReadNullAndEmptyColumns() {
		// The update writes nulls, empty strings and the text yes straight into the columns. flag
		// null and enabled yes both read as false, empty arrays and lists come back empty, an
		// empty zone gives the default zone, and a null extra stays null.
		Holder loaded = saveAndLoad(holder(),
				"update holder set flag = null, enabled = 'yes', numbers = '', decimals = null, tags = '', zone = '', extra = null");
		assertFalse(loaded.flag);
		assertFalse(loaded.enabled);
		assertEquals(0, loaded.numbers.length);
		assertEquals(0, loaded.decimals.length);
		assertEquals(Collections.emptyList(), loaded.tags);
		assertEquals(TimeZone.getDefault(), loaded.zone);
		assertNull(loaded.extra);
	}
}
