/*
 * Renders a FreeMarker template for the current Struts action and streams the output to the client
 * as a downloadable attachment, gzip-compressed by default. doExecute stores the invocation and
 * applies contentType and outputName overrides from the value stack. It then resolves a relative
 * template path against the request's resource base and loads the template with a locale from the
 * action or ServletUtils. preTemplateProcess sets the content type, no-cache and
 * content-disposition headers before process writes the rendered text. The invocation field is set
 * first in doExecute because resolveParamsFromStack and deduceLocale dereference it.
 */
package org.quademex.support.struts.result;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.LocaleProvider;
import com.opensymphony.xwork2.inject.Inject;
import com.opensymphony.xwork2.util.ValueStack;

import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.StrutsResultSupport;
import org.apache.struts2.views.freemarker.FreemarkerManager;
import org.apache.struts2.views.util.ResourceUtil;
import org.quademex.core.util.DateUtils;
import org.quademex.core.util.ResourceUtils;
import org.quademex.core.util.StringUtils;
import org.quademex.web.ServletUtils;

/**
 * 读取Freemarker的输出结果流<br/>
 * 
 *
 */
public class FreemarkerStreamResult extends StrutsResultSupport {
	
	private static final long serialVersionUID = -1351633948518791870L;

    protected FreemarkerManager freemarkerManager;

    protected ActionInvocation invocation;
    
    /**
     * Start of the attachment file name; it is taken from the stack value outputName or, failing
     * that, from the invocation context's name.
     */
    private String outputName;
    
    /**
     * Extension placed after the timestamp in the attachment file name; nothing in this class sets
     * it except its setter.
     */
    private String outputExt;
    
    /**
     * The content type to use, default is "text/plain"
     */
    private String contentType = "text/plain";

    /**
     * When true, process adds a gzip Content-Encoding header and wraps the servlet output stream
     * in a GZIPOutputStream.
     */
    private boolean enableGZIP = true;
    
    private boolean noCache = true;
    
    @Inject
    public void setFreemarkerManager(FreemarkerManager freemarkerManager) {
        this.freemarkerManager = freemarkerManager;
    }

	@Override
	protected void doExecute(String finalLocation, ActionInvocation invocation) throws Exception {
		// Must come first: resolveParamsFromStack, deduceLocale and createModel all read this
		// field.
		this.invocation = invocation;
		Configuration configuration = getConfiguration();
        ObjectWrapper wrapper = configuration.getObjectWrapper();
        ActionContext ctx = invocation.getInvocationContext();
        HttpServletRequest req = (HttpServletRequest) ctx.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
        
        // Runs before preTemplateProcess so that stack values replace the configured contentType
        // and outputName before the headers are built.
        resolveParamsFromStack(invocation.getStack());
        // 他默认这个路径就需要是绝对的，（一般指webroot下）
        // 不自动加上当前命名空间
        // 还需要自己进行转化
        if (!finalLocation.startsWith("/")) {
            // file-based templates
            String base = ResourceUtil.getResourceBase(req);
            // For example, with a resource base of /reports, a location of export.ftl becomes
            // /reports/export.ftl, while /export.ftl is used unchanged.
            finalLocation = base + "/" + finalLocation;
        }
        Template template = configuration.getTemplate(finalLocation, deduceLocale());
        TemplateModel model = createModel(wrapper);
        // Output is rendered only if preTemplateProcess returns true, which the version here
        // always does; an override can return false to skip rendering.
        if (preTemplateProcess(template, model)) {
            process(template, model);
        }
	}

	/**
     * 获取 Freemarker 的配置
     * 
     * @return
     * @throws TemplateException
     */
    protected Configuration getConfiguration() throws TemplateException {
        return freemarkerManager.getConfiguration(ServletActionContext.getServletContext());
    }
    
    /**
     * 通过 Freemarker 配置 对模板进行解析
     * 
     * @param template
     * @param model
     * @throws IOException
     * @throws TemplateException
     */
    protected void process(Template template, TemplateModel model) throws IOException, TemplateException {
    	HttpServletResponse response = ServletActionContext.getResponse();
    	OutputStream out = null;
    	Writer writer = null;
    	try {
	    	out = response.getOutputStream();
	    	// The header is added before anything is written, because headers can no longer be
	    	// changed once the response is committed.
	    	if (enableGZIP) {
	    		response.addHeader("Content-Encoding", "gzip");
	    		out = new GZIPOutputStream(out);
	    	}
	    	// Text is encoded in the content type's charset where it names one, else in the
	    	// platform default encoding.
	    	String type = response.getContentType();
	    	writer = new BufferedWriter(type != null && type.indexOf("charset") >= 0
	    			? new OutputStreamWriter(out, response.getCharacterEncoding()) : new OutputStreamWriter(out));
	    	template.process(model, writer);
	    	out.flush();
    	} finally {
    		// The writer is closed before the raw stream so that its buffered characters reach the
    		// stream first.
    		ResourceUtils.closeResource(writer);
    		ResourceUtils.closeResource(out);
    	}
    }
    
    /**
     * 创建 FreeMarker 渲染所需的模型数据
     * 
     * @param wrapper
     * @return
     * @throws TemplateModelException
     */
    protected TemplateModel createModel(ObjectWrapper wrapper) throws TemplateModelException {
        ServletContext servletContext = ServletActionContext.getServletContext();
        HttpServletRequest request = ServletActionContext.getRequest();
        HttpServletResponse response = ServletActionContext.getResponse();
        ValueStack stack = ServletActionContext.getContext().getValueStack();
        Object action = null;
        // invocation is null only if this runs before doExecute; the model is then built with a
        // null action.
        if (invocation != null) {
        	action = invocation.getAction();
        }
        return freemarkerManager.buildTemplateModel(stack, action, servletContext, request, response, wrapper);
    }
    
    /**
     * An action that implements LocaleProvider supplies its own locale; any other action falls
     * back to ServletUtils.getLocale().
     */
    protected Locale deduceLocale() {
        if (invocation.getAction() instanceof LocaleProvider) {
            return ((LocaleProvider) invocation.getAction()).getLocale();
        } else {
            return ServletUtils.getLocale();
        }
    }
    
    /**
     * 处理 ：设置content type、一些禁用项、输出文件名头部信息
     * 
     * @param template
     * @param model
     * @throws IOException
     */
    protected boolean preTemplateProcess(Template template, TemplateModel model) throws IOException {
        HttpServletResponse response = ServletActionContext.getResponse();
        // A content type already set on the response is kept; only an unset one receives the
        // configured value, which defaults to text/plain.
        if (response.getContentType() == null) {
            response.setContentType(contentType);
        }
        
        if (noCache) {
        	response.setHeader("Cache-Control", "no-cache");
    		response.setHeader("Expires", "0");
    		response.setHeader("Pragma", "No-cache");
        }
        
        String date = DateUtils.formatDate(new Date(), "yyyyMMddHHmmssSSS");
        // For example, outputName report and outputExt xls give attachment;filename=report_
        // followed by a 17-digit timestamp and .xls, so repeated downloads get distinct names.
        String fileName = String.format("attachment;filename=%s_%s.%s", outputName, date, outputExt);
        // 设置输出文件名
        response.setHeader("content-disposition", fileName);
        return true;
    }
    
    /**
     * 从参数栈中解析相关参数
     * 
     * @param stack
     */
    protected void resolveParamsFromStack(ValueStack stack) {
    	// 参数栈中的contentType优先级大于配置的contentType
    	String sContentType = stack.findString("contentType");
    	// Only a non-empty stack value replaces the configured content type.
    	if (StringUtils.notEmpty(sContentType)) {
    		setContentType(sContentType);
    	}
    	
		// 先从参数栈中尝试获取输出文件的名字，没有则使用invocationContext中的action名字
		String sOutputName = stack.findString("outputName");
    	if (StringUtils.isEmpty(sOutputName)) {
    		sOutputName = invocation.getInvocationContext().getName();
    	}
    	// If both the stack value and the context name are empty, the configured outputName stays
    	// as it was.
    	if (StringUtils.notEmpty(sOutputName)) {
    		setOutputName(sOutputName);
    	}
    }

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getOutputName() {
		return outputName;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	public String getOutputExt() {
		return outputExt;
	}

	public void setOutputExt(String outputExt) {
		this.outputExt = outputExt;
	}

	public boolean isEnableGZIP() {
		return enableGZIP;
	}

	public void setEnableGZIP(boolean enableGZIP) {
		this.enableGZIP = enableGZIP;
	}

	public boolean isNoCache() {
		return noCache;
	}

	public void setNoCache(boolean noCache) {
		this.noCache = noCache;
	}

}
