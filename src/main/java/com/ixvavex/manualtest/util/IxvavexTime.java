/*
 * JSP custom tag that prints its property attribute into the page output, shortening values longer
 * than 14 characters, and never evaluates a tag body.
 */
package com.ixvavex.manualtest.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class IxvavexTime extends TagSupport {
    
    /**
     * Filled from the tag attribute through setProperty before doStartTag runs; if it stays null,
     * value.length() throws and the catch rethrows it as a JspTagException.
     */
    private String property = null;
    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    public int doStartTag() throws JspException {
        try {
            
            HttpServletRequest request = (HttpServletRequest) pageContext
                    .getRequest();

            JspWriter out = pageContext.getOut();
            String value = this.getProperty();
            // values longer than 14 characters lose their last two characters
            if (value.length() > 14) {
                // For example, a 15-character value is printed as its first 13 characters, so the
                // output can be shorter than the 14-character threshold.
                value = value.substring(0, value.length() - 2);

                out.println(value);
            } else {
                out.println(value);
            }

        } catch (Exception ex) {
            throw new JspTagException(ex.getMessage());
        }
        return SKIP_BODY;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }
}
