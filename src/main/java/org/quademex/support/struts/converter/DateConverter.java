/*
 * OGNL type converter for request values. Values already of the target type pass through
 * unchanged. Dates become strings through DateUtils.formatDate. Strings, and single-element arrays
 * as parameters arrive, become Dates by trying two patterns. Any other pairing, an empty string,
 * or unparseable text yields null, and parse failures are logged.
 */
package org.quademex.support.struts.converter;

import java.lang.reflect.Array;
import java.util.Date;
import java.util.Map;

import ognl.DefaultTypeConverter;

import org.quademex.core.util.DateUtils;
import org.quademex.core.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Date类型转换器
 *
 */
public class DateConverter extends DefaultTypeConverter {
    

	private static final Logger logger=LoggerFactory.getLogger(DateConverter.class);
	
    /**
     * 支持的日期格式
     */
    private static final String[] datePatterns = new String[]{"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd"};
	

	public Object convertValue(Map context, Object value, Class toType) {
		// 首先判断当前格式是否可以转换，如果是String，就把它转换成当的
		if (value == null||toType.isAssignableFrom(value.getClass())) {
			return value;
		} 
		
		else if (toType == String.class) {
            return doConvertToString(context, value);
        }
		
		else if (Date.class.isAssignableFrom(toType)) {
            return doConvertToDate(context, value, toType);
        }
        // 不可以转型，返回空
		return null;
	}

	/**
	 * 转成Date,可以从Date类型或String类型转换
	 * 
	 * @param context
	 * @param value
	 * @param toType
	 * @return
	 */
	protected Object doConvertToDate(Map context, Object value, Class toType) {
		if(value==null) return null;
		Date result=null;
		if(Date.class.isAssignableFrom(value.getClass())){
			result=(Date)value;
		}
		else if (value instanceof String) {
			String str = (String) value;
			// This if governs the whole try, so an empty string skips parsing and leaves result
			// null.
			if(StringUtils.notEmpty(str))
            try{
                // The patterns are tried in order: full timestamp first, then date only.
                result=DateUtils.parseDate(str, datePatterns);
			} catch (Exception e) {
                if (logger.isWarnEnabled()) {
                    logger.warn("can not convert str ["+ str+"] to Date");
                }
			}
		}else if(value.getClass().isArray()){
			// Request parameters usually arrive as String[]. A one-element array is unwrapped
			// recursively, and arrays of any other length yield null.
			if(Array.getLength(value)==1){
				//进行递归调用
				return doConvertToDate(context,Array.get(value, 0),toType);
			}
		}
		return result;
	}

	/**
	 * 转成String类型
	 * 
	 * @param context
	 * @param value
	 * @return
	 */
	protected String doConvertToString(Map context, Object value) {
		// Only Date values are formatted; anything else gives null.
		if (value instanceof Date) {
            return DateUtils.formatDate((Date) value);
        }
		return null;
	}

}
