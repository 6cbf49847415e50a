/*
 * Servlet filter that sets a character encoding on every request before handing it down the chain.
 * init may replace the defaults, UTF-8 with forcing on, from the init parameters "encoding" and
 * "forceEncoding", each only when it is not blank. With forcing on, doFilter overwrites whatever
 * encoding the request declared and sets the same encoding on the response. With forcing off it
 * only fills in a request encoding that is missing and leaves the response untouched.
 */
package com.ralvalor.sc.webapp.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Description: 编码过滤器</p>
 * 可配置参数:<br/>
 * encoding:编码<br/>
 * forceEncoding:是否使用配置参数,忽视requst实际参数<br/>
 */
public class CharacterEncodingFilter implements Filter{

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    private static final String PARAMETER_ENCODING = "encoding";
    private static final String PARAMETER_FORCEENCODING = "forceEncoding";
    private String encoding = "UTF-8";
    private boolean forceEncoding = true;

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setForceEncoding(boolean forceEncoding) {
        this.forceEncoding = forceEncoding;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        String value = filterConfig.getInitParameter(PARAMETER_ENCODING);
        logger.debug("获取编码过滤器参数-->encoding:{}",value);
        if(StringUtils.isNotBlank(value)){
            this.encoding = value;
        }
        try {
            value = filterConfig.getInitParameter(PARAMETER_FORCEENCODING);
            logger.debug("获取编码过滤器参数-->forceEncoding:{}", value);
            if (StringUtils.isNotBlank(value)) {
                // parseBoolean gives true only for "true" in any letter case, so any other text,
                // such as "yes" or "1", turns forcing off.
                this.forceEncoding = Boolean.parseBoolean(value);
            }
        } catch (Exception e) {
            logger.warn("配置参数\"forceEncoding\"类型错误");
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        if(forceEncoding || request.getCharacterEncoding()==null){
            // This must run before anything reads request parameters or the body, so the filter
            // belongs early in the chain.
            request.setCharacterEncoding(this.encoding);
            if(forceEncoding){
                response.setCharacterEncoding(this.encoding);
            }
        }
        filterChain.doFilter(request,response);
    }

    @Override
    public void destroy() {

    }
}
