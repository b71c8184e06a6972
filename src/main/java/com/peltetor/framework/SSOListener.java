/*
 * Ties SSOInitialize setup to the web application lifecycle: container startup hands the servlet
 * context to getInstance().init, and shutdown calls getInstance().destory with no arguments.
 */
package com.peltetor.framework;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class SSOListener implements ServletContextListener {

    public SSOListener() {}

    public void contextInitialized(ServletContextEvent event) {
        
        SSOInitialize.getInstance().init(event.getServletContext());
        
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {

        SSOInitialize.getInstance().destory();
        
    }
    
}
