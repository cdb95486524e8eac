/*
 * Hibernate Criterion built from an example object. Each bean property of the entity that maps to
 * a persistent property of the queried entity becomes an equality, like or range restriction, and
 * these are joined with "and". A property named minX or maxX yields X >= value or X <= value, and
 * a collection or array value yields no restriction. Component properties expand recursively into
 * dotted sub-paths. toSqlString and getTypedValues walk the bean properties with the same lookups
 * and filters, so placeholders and bound values line up, and a change on one side needs the
 * matching change on the other.
 */
package org.quademex.support.hibernate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quademex.core.util.BeanUtils;
import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;
import org.hibernate.engine.TypedValue;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.CompositeType;
import org.hibernate.type.Type;
import org.hibernate.util.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryExample implements Criterion {

	private static final long serialVersionUID = -3080566959019127399L;

	private static final Logger log = LoggerFactory.getLogger(QueryExample.class);
	
	/**
	 * Selector installed by create; setPropertySelector replaces it for a single instance.
	 */
	protected static final Example.PropertySelector DEFAULT_SELECTOR = new NotNullOrEmptyOrZeroPropertySelector();
	
	/**
	 * Bean property prefixes that mark range bounds: minAge bounds age from below and maxAge
	 * bounds it from above.
	 */
	protected static final String LESS_PREFIX = "min";
	protected static final String GREAT_PREFIX = "max";

	/**
	 * Condition codes returned by getPropertyCondition. IN is recognised but never becomes a
	 * restriction or a bound value.
	 */
	protected static final int LESS = -1;
	protected static final int GREAT = 1;
	protected static final int EQUAL = 0;
	protected static final int IN = 5;
	
	protected Object entity;
	/**
	 * Matched against the stripped, full name, including dotted component sub-paths such as
	 * address.city, before the selector is asked.
	 */
	protected Set<String> excludedProperties = new HashSet<String>();
	protected Example.PropertySelector propertySelector;
	protected boolean isLikeEnabled;
	protected boolean isIgnoreCaseEnabled;
	/**
	 * Used only when like is enabled and the condition is EQUAL. It stays START unless the
	 * two-argument setLikeEnabled changes it.
	 */
	protected MatchMode matchMode = MatchMode.START;
	
	protected QueryExample(Object entity, Example.PropertySelector selector) {
		this.entity = entity;
		this.propertySelector = selector;
	}
	
	/**
	 * Rejects null at once, because every later step reads the entity's class or properties.
	 */
	public static QueryExample create(Object entity) {
		if (entity == null) {
			throw new NullPointerException("null example");
		}
		return new QueryExample( entity, DEFAULT_SELECTOR );
	}
	
	public QueryExample setPropertySelector(Example.PropertySelector propertySelector) {
		this.propertySelector = propertySelector;
		return this;
	}
	
	public QueryExample excludeProperty(String name) {
		excludedProperties.add(name);
		return this;
	}
	
	public QueryExample setLikeEnabled(boolean isLikeEnabled) {
		this.isLikeEnabled = isLikeEnabled;
		return this;
	}

	public QueryExample setLikeEnabled(boolean isLikeEnabled, MatchMode matchMode) {
		this.isLikeEnabled = isLikeEnabled;
		this.matchMode = matchMode;
		return this;
	}
	
	public QueryExample setIgnoreCaseEnabled(boolean isIgnoreCaseEnabled) {
		this.isIgnoreCaseEnabled = isIgnoreCaseEnabled;
		return this;
	}
	
	public String getEntityName() {
		return entity.getClass().getName();
	}
	
	@Override
	public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery)
			throws HibernateException {
		// Indexes the queried entity's persistent properties by name, so bean properties with no
		// mapping are skipped.
		EntityPersister meta = criteriaQuery.getFactory()
				.getEntityPersister( criteriaQuery.getEntityName(criteria) );
		String[] names = meta.getPropertyNames();
		Type[] types = meta.getPropertyTypes();
		Map<String, Type> persistProperties = new HashMap<String, Type>();//持久被管理的属性
		int len = names.length;
		for (int i = 0; i < len; i++) {
			String key = names[i];
			Type value = types[i];
			persistProperties.put(key, value);
		}
		//entity属性
		Map allProperties = BeanUtils.getBeanMap(entity);
		log.trace("组合条件查询: {}", allProperties);
		StringBuilder buf = new StringBuilder().append('(');
		Iterator it = allProperties.entrySet().iterator();
		while ( it.hasNext() ) {
			Map.Entry entry = (Map.Entry) it.next();
			String propertyName = (String) entry.getKey();
			Object propertyValue = entry.getValue();
			// Example: bean property minPrice holding 10 gives LESS and the name price. If price
			// is mapped, this writes price >= ?, and getTypedValues binds 10.
			int condition = getPropertyCondition(propertyName, propertyValue);
			propertyName = getPropertyName(propertyName, condition);
			Type propertyType = persistProperties.get(propertyName);
			if ( propertyType != null ) {
				// Exclusion is checked on the stripped name, so excludeProperty("price") also
				// drops minPrice and maxPrice.
				if (!isPropertyExcluded(propertyValue, propertyName, propertyType)) {
					if ( propertyType.isComponentType() ) {
						appendComponentCondition( propertyName, propertyValue, condition, (CompositeType) propertyType,
								criteria, criteriaQuery, buf);
					}
					else {
						appendPropertyCondition( propertyName, propertyValue, condition, criteria, criteriaQuery, buf );
					}
				}
			}
		}
		// If nothing was appended, buf holds only "(", and a constant true condition keeps the
		// fragment valid as "( 1=1 )".
		if ( buf.length()==1 ) buf.append(" 1=1 ");//添加无用条件
		buf.append(')');
		return buf.toString();
	}

	protected void appendPropertyCondition(String propertyName, Object propertyValue, int condition,
			Criteria criteria, CriteriaQuery cq, StringBuilder buf) throws HibernateException {
		Criterion crit = null;
		// A null value that the selector lets through becomes IS NULL with no placeholder, and
		// addPropertyTypedValue likewise binds nothing for it.
		if ( propertyValue == null ) {
			crit = Restrictions.isNull( propertyName );
		} else {
			boolean isString = propertyValue instanceof String;
			switch (condition) {
				// A min-prefixed property is a lower bound, so LESS maps to >= and GREAT maps to
				// <=.
				case LESS:
					crit = Restrictions.ge(propertyName, propertyValue);
					break;
				case GREAT:
					crit = Restrictions.le(propertyName, propertyValue);
					break;
				case EQUAL:
					if (isString && isLikeEnabled) {
						crit = Restrictions.like( propertyName, propertyValue );
					} else {
						crit = Restrictions.eq( propertyName, propertyValue );
					}
					break;
				// IN returns before writing anything, so both the SQL and the typed values skip
				// it.
				default:
					return;
			}
			// Case folding applies only when the restriction is a SimpleExpression.
			// addPropertyTypedValue lowercases string values under the same flag.
			if (isString && isIgnoreCaseEnabled ) {
				if (crit instanceof SimpleExpression) {
					SimpleExpression exp = (SimpleExpression) crit;
					crit = exp.ignoreCase();
				}
			}
		}
		String critCondition = crit.toSqlString(criteria, cq);
		// The " and " joiner is written only once buf has content past "(" and the new fragment is
		// not blank.
		if ( buf.length()>1 && critCondition.trim().length() > 0 ) buf.append(" and ");
		buf.append(critCondition);
	}
	
	protected void appendComponentCondition(String path, Object component, int condition, CompositeType type, Criteria criteria,
			CriteriaQuery criteriaQuery, StringBuilder buf) throws HibernateException {

		// A null component adds nothing, unlike a null simple property, which becomes IS NULL.
		if (component==null) return;
		String[] propertyNames = type.getPropertyNames();
		Type[] subtypes = type.getSubtypes();
		Object[] values = type.getPropertyValues(component, getEntityMode(criteria, criteriaQuery));

		for ( int i=0; i<propertyNames.length; i++ ) {
			Object value = values[i];
			Type subtype = subtypes[i];
			// Sub-paths are dotted: component address with field city gives address.city. That
			// name is what excludeProperty and the selector see.
			String subpath = StringHelper.qualify(path, propertyNames[i]);

			if ( !isPropertyExcluded(value, subpath, subtype) ) {
				if ( subtype.isComponentType() ) {
					appendComponentCondition( subpath, value, condition, (CompositeType) subtype, criteria, criteriaQuery, buf );
				} 
				else {
					appendPropertyCondition( subpath, value, condition, criteria, criteriaQuery, buf);
				}
			}
		}
	}
	
	/**
	 * Must yield one value per placeholder written by toSqlString and in the same order, so it
	 * repeats the same lookup, prefix stripping and exclusion checks.
	 */
	@Override
	public TypedValue[] getTypedValues(Criteria criteria,
			CriteriaQuery criteriaQuery) throws HibernateException {
		EntityPersister meta = criteriaQuery.getFactory()
				.getEntityPersister( criteriaQuery.getEntityName(criteria) );
		String[] names = meta.getPropertyNames();
		Type[] types = meta.getPropertyTypes();
		Map<String, Type> persistProperties = new HashMap<String, Type>();//持久被管理的属性
		int len = names.length;
		for (int i = 0; i < len; i++) {
			String key = names[i];
			Type value = types[i];
			persistProperties.put(key, value);
		}
		//entity属性
		Map allProperties = BeanUtils.getBeanMap(entity);
		List<TypedValue> list = new ArrayList<TypedValue>();
		Iterator it = allProperties.entrySet().iterator();
		while ( it.hasNext() ) {
			Map.Entry entry = (Map.Entry) it.next();
			String propertyName = (String) entry.getKey();
			Object propertyValue = entry.getValue();
			int condition = getPropertyCondition(propertyName, propertyValue);
			propertyName = getPropertyName(propertyName, condition);
			Type propertyType = persistProperties.get(propertyName);
			if ( propertyType != null ) {
				if (!isPropertyExcluded(propertyValue, propertyName, propertyType)) {
					if ( propertyType.isComponentType() ) {
						addComponentTypedValues( propertyName, propertyValue, condition, (CompositeType) propertyType, list, criteria, criteriaQuery );
					}
					else {
						addPropertyTypedValue( propertyValue, condition, propertyType, list );
					}
				}
			}
		}
		return list.toArray( new TypedValue[ list.size() ] );
	}
	
	protected void addPropertyTypedValue(Object value, int condition, Type type, List<TypedValue> list) {
		if ( value==null ) return;//appendPropertyCondition()方法将用Restrictions#isNull()产生查询
		if ( condition==IN ) return;// appendPropertyCondition() adds no condition for IN, so nothing is bound
		// Strings are shaped to match the SQL side: lowercased when ignoring case, then wrapped by
		// matchMode for like. With START, "Ab" becomes "ab%".
		if ( value instanceof String ) {
			String string = (String) value;
			//设置查询条件值大小写
			if (isIgnoreCaseEnabled) {
				string = string.toLowerCase();
			}
			if (isLikeEnabled && condition == EQUAL) {//Restrictions.like();
				string = matchMode.toMatchString( string );
			}
			value = string;
		}
		list.add( new TypedValue( type, value, null ) );
	}
	
	protected void addComponentTypedValues(String path, Object component, int condition, CompositeType type,
			List<TypedValue> list, Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {

		// Matches the null check in appendComponentCondition, so neither side contributes anything
		// for a null component.
		if ( component == null ) return;
		String[] propertyNames = type.getPropertyNames();
		Type[] subtypes = type.getSubtypes();
		Object[] values = type.getPropertyValues( component, getEntityMode(criteria, criteriaQuery) );

		for ( int i=0; i<propertyNames.length; i++ ) {
			Object value = values[i];
			Type subtype = subtypes[i];
			String subpath = StringHelper.qualify( path, propertyNames[i] );

			if ( !isPropertyExcluded(value, subpath, subtype) ) {
				if ( subtype.isComponentType() ) {
					addComponentTypedValues( subpath, value, condition, (CompositeType) subtype, list, criteria, criteriaQuery );
				} 
				else {
					addPropertyTypedValue( value, condition, subtype, list );
				}
			}
		}
	}
	
	/**
	 * An explicit exclusion wins. Otherwise the selector decides from the value, the name and the
	 * type.
	 */
	protected boolean isPropertyExcluded(Object propertyValue, String propertyName, Type type) {
		if ( excludedProperties.contains(propertyName) ) {
			return true;
		}
		return !propertySelector.include(propertyValue, propertyName, type);
	}

	/**
	 * Asks the persister which entity mode fits the example object. A null answer is reported as a
	 * ClassCastException naming the object's class.
	 */
	protected EntityMode getEntityMode(Criteria criteria, CriteriaQuery criteriaQuery) {
		EntityPersister meta = criteriaQuery.getFactory()
				.getEntityPersister( criteriaQuery.getEntityName(criteria) );
		EntityMode result = meta.guessEntityMode(entity);
		if (result==null) {
			throw new ClassCastException( entity.getClass().getName() );
		}
		return result;

	}
	
	/**
	 * The prefix check runs before the value check, so a min/max property holding a collection is
	 * still treated as a bound.
	 */
	protected int getPropertyCondition(String propertyName, Object propertyValue) {
		if (propertyName.startsWith(LESS_PREFIX)) {
			return LESS;
		}
		if (propertyName.startsWith(GREAT_PREFIX)) {
			return GREAT;
		}
		// Arrays of primitives are not Object[], so they fall through to EQUAL.
		if (propertyValue instanceof Collection || propertyValue instanceof Object[]) {
			return IN;
		}
		return EQUAL;
	}

	/**
	 * Strips the prefix and lowercases the following letter, so maxCount becomes count, the mapped
	 * name that is looked up.
	 */
	protected String getPropertyName(String propertyName, int condition) {
		switch (condition) {
		case LESS:
			return lowerFirst(propertyName.substring(LESS_PREFIX.length()));
		case GREAT:
			return lowerFirst(propertyName.substring(GREAT_PREFIX.length()));
		default:
			return propertyName;
		}
	}
	
	protected String lowerFirst(String str) {
		return new StringBuilder().append(Character.toLowerCase(str.charAt(0))).append(str.substring(1)).toString();
	}
}
