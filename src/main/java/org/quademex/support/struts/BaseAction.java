/*
 * Base for all actions. It holds request-bound state that parameters set and results read: the
 * finished flag, page, response, and the export and JSON flags. Text lookups from TextProvider go
 * to the Spring ApplicationContext message source, using getLocale, which prefers the servlet
 * locale and falls back to the ActionContext. getPageInfo renders paging HTML from the page, or
 * from a PageResponse when no page was set.
 */
package org.quademex.support.struts;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.TextProvider;
import com.opensymphony.xwork2.util.TextParseUtil;
import com.opensymphony.xwork2.util.ValueStack;

import java.util.List;
import java.util.Locale;

import org.quademex.command.Response;
import org.quademex.support.command.PageResponse;
import org.quademex.support.paging.Page;
import org.quademex.support.paging.PageDecorator;
import org.quademex.support.spring.SpringObjectFactory;
import org.quademex.web.ServletUtils;
import org.springframework.context.ApplicationContext;

/**
 * 所有Action的基类，结合spring实现的
 * 
 * 作为controller,输入、输出对象。 input后,进行业务调用获取输出对象.
 */
public class BaseAction extends ActionSupport implements TextProvider, ActionConstants {

	private static final long serialVersionUID = -1611200546489455065L;

    private static final Object[] emptyArgs = new Object[0];

	/**
	 * Static and mutable: returnJson copies it when each action is constructed, so
	 * setDefaultReturnJson changes only actions created afterwards, across all users.
	 */
	public static boolean DEFAULT_RETURN_JSON=false;

	protected transient PageDecorator pageDecorator;
	
	/**
	 * False means show the form or detail. True means carry out the submitted operation (see
	 * AbstractCURDAction).
	 */
	protected boolean finished;
	/**
	 * 判断是返回详情还是需要进行某种操作
	 * @return
	 */
	public final boolean isFinished() {
		return finished;
	}

	public final void setFinished(boolean finished) {
		this.finished = finished;
	}
	

	
	protected Page page;

	
	public final Page getPage() {
		return page;
	}
	
	public final void setPage(Page page) {
		this.page = page;
	}
	private String randomCode;

	public final String getRandomCode() {
		return randomCode;
	}

	public final void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}


	private boolean export;
	
	public final boolean isExport() {
		return export;
	}

	public final void setExport(boolean export) {
		this.export = export;
	}

	private String restore;
	
	public final String getRestore() {
		return restore;
	}

	public final void setRestore(String restore) {
		this.restore = restore;
	}

	protected boolean returnJson=DEFAULT_RETURN_JSON;

	public final boolean isReturnJson() {
		return returnJson;
	}
	
	private String rnd;
	
	public final String getRnd() {
		return rnd;
	}

	public final void setRnd(String rnd) {
		this.rnd = rnd;
	}

	public final void setReturnJson(boolean returnJson) {
		this.returnJson = returnJson;
	}
	public final void setDefaultReturnJson(boolean json){
		DEFAULT_RETURN_JSON=json;
	}
	
	public Locale getLocale() {
		// When there is no servlet locale the ActionContext locale is used. If neither exists,
		// null is returned.
		Locale locale=ServletUtils.getLocale();
		if(locale==null){
            // get Locale from ActionContext
            ActionContext ctx = ActionContext.getContext();

            if (ctx != null) {
                return ctx.getLocale();
            }
		}
        return locale;
	}
	protected Response rsp;
	
	public final Response getRsp() {
		return rsp;
	}
	
	public final void setPageDecorator(PageDecorator pageDecorator) {
		this.pageDecorator=pageDecorator;
	}

	public final String getPageInfo(){
		// The page taken from a PageResponse is cached in the field, so later calls reuse it even
		// if rsp changes. The method returns null without a page or a decorator.
		if(page==null&&rsp instanceof PageResponse){
			page=((PageResponse)rsp).getPage();
		}
		if(page==null||pageDecorator==null){
			return null;
		}
        return pageDecorator.renderHtml(page);
	}

	/**
	 * Convenience method for subclasses to locate one of Spring's managed
	 * services.
	 * 
	 * @return An Application context
	 */
	public final ApplicationContext getContext() {
		return SpringObjectFactory.getAppContext();
	}

	// Implementation of TextProvider,get Message from configuration of Spring:

    public final String getText(String aTextName, List args, String defaultValue) {
        // A null or empty list falls back to the shared empty array, so the message is formatted
        // with no arguments.
        if (args != null && args.size() != 0) {
            return this.getText(aTextName, args.toArray(), defaultValue);
        }
        return this.getText(aTextName,emptyArgs,defaultValue);
    }

    public final String getText(String aTextName, Object[] args, String defaultValue) {
        // The Spring message source returns defaultValue when the key has no message.
        return getContext().getMessage(aTextName, args, defaultValue, getLocale());
    }

    /**
     * Overloads without a default pass the key itself, so a missing message shows its key.
     */
    public String getText(String key, Object[] args) {
    	return getText(key,args,key);
    }
    public String getText(String key) {
    	return getText(key,emptyArgs,key);
    }
    
    public String getText(String key, String defaultValue) {
    	return getText(key,emptyArgs,defaultValue);
    }

    public String getText(String key, String[] args) {
		return getText(key,args,key);
	}
    
	public String getText(String aTextName, String defaultValue, String arg) {
		return getText(aTextName, new Object[] { arg }, defaultValue);
	}
	
	public String getText(String key, String defaultValue, String[] args) {
		return getText(key,args,defaultValue);
	}

	
	public String getText(String key, String defaultValue, String[] args, ValueStack stack) {
		String msg= getText(key,args,defaultValue);
		// After lookup, ${...} expressions in the message are evaluated against the value stack.
		return TextParseUtil.translateVariables(msg, stack);
	}

    /* 
     *判断资源中是否存在
     */
    public boolean hasKey(String key) {
        // The key is passed as the default, so a missing entry comes back equal to the key. A
        // message whose text equals its own key therefore also counts as absent.
        String msg =getContext().getMessage(key, emptyArgs, key, getLocale());

        if ((msg != null) && !msg.equals(key)) {
            return true;
        }

        return false;
    }

}
