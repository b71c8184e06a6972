/*
 * Hands users over to the central server's self-service pages, one variant for before login and
 * one for after. Both require a link_type parameter, read the agent configuration and the stored
 * key, and forward to the redirect page. The forwarded data holds the agent id, a return URL built
 * from agent_url plus agent_action_url, and an action URL under the server's self path ending in
 * /loginBefore or /loginAfter. The after-login variant also sends the session's pni_token, wrapped
 * with its HMAC and encrypted, and marks its return URL with pname=spLogout. Failures redirect to
 * the error URL with a code.
 */
package com.peltetor.app.mgt;

import com.peltetor.common.util.StrUtil;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.cs.CipherBlock;
import com.peltetor.sso.agt.cs.Digest;
import com.peltetor.sso.agt.cs.key.KeyStorage;
import com.peltetor.sso.agt.cs.key.SecretKey;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AppSelfMgt {

    /**
     * link_type is only checked for presence; its value is not used. No session is touched and no
     * random value is stored.
     */
    public void loginBeforeSelfPage( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        String errorCode = "";      // default error code
        String errorUrl = "";

        String link_type = StrUtil.NVL( request.getParameter( "link_type" ) );

        if( "".equals( link_type ) ) {
            // The configuration has not been read yet, so this redirect goes to the context path
            // plus "?errorCode=EA0002".
            errorCode = "EA0002";
        }
        else {
            AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
            if( agentBean != null ) {
                errorUrl = agentBean.getAgent_error_url();

                String agent_id = agentBean.getAgent_id();
                String agent_redirect_url = agentBean.getAgent_redirect_url();
                String actionUrl = agentBean.getServer_url() + agentBean.getServer_self_url() + "/loginBefore";

                // The key is only checked for presence in this variant; nothing is encrypted.
                SecretKey sk = ( SecretKey ) KeyStorage.getInstance().getKey( "com.peltetor.sso.agt.cs.key.CalculateKey" );
                if( sk != null ) {
                    // The return URL comes from configuration, not from the request as in
                    // AppLoginMgt.login.
                    String agent_login_url = StrUtil.NVL( agentBean.getAgent_url() ) + StrUtil.NVL( agentBean.getAgent_action_url() );
                    
                    if( "".equals( agent_id ) || "".equals( agent_login_url ) ) {
                        errorCode = "EA0006";
                    }
                    else {
                        HashMap dataMap = new HashMap();
                        dataMap.put( "agt_id", agent_id );
                        dataMap.put( "agt_login_url", agent_login_url );

                        // web server doesn't store this data, this data is being sent to a server.
                        request.setAttribute( "dataMap", dataMap );
                        request.setAttribute( "actionUrl", actionUrl );

                        // Forwarding keeps dataMap and actionUrl as request attributes. errorCode
                        // stays empty, so the bottom redirect is skipped.
                        request.getRequestDispatcher( agent_redirect_url ).forward( request, response );
                    }
                }
                else {
                    errorCode = "EA0010";
                }
            }
            else {
                errorCode = "EA0001";
            }
        }

        if( !"".equals( errorCode ) ) {
            response.sendRedirect( request.getContextPath() + errorUrl + "?errorCode=" + errorCode );
        }
    }

    /**
     * Requires a completed login, because the session's pni_token is sent to the server.
     */
    public void loginAfterSelfPage( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        String errorCode = "";      // default error code
        String errorUrl = "";

        HttpSession session = request.getSession( true );

        String link_type = StrUtil.NVL( request.getParameter( "link_type" ) );

        if( "".equals( link_type ) ) {
            errorCode = "EA0002";
        }
        else {
            AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
            if( agentBean != null ) {
                errorUrl = agentBean.getAgent_error_url();

                String agent_id = agentBean.getAgent_id();
                String agent_redirect_url = agentBean.getAgent_redirect_url();
                // Differs from the before-login variant only in the path suffix.
                String actionUrl = agentBean.getServer_url() + agentBean.getServer_self_url() + "/loginAfter";

                String encoding = agentBean.getEncoding();

                SecretKey sk = ( SecretKey ) KeyStorage.getInstance().getKey( "com.peltetor.sso.agt.cs.key.CalculateKey" );
                if( sk != null ) {
                    // This is the same configured URL the before-login variant sends as
                    // agt_login_url; here it is sent as the logout return address.
                    String agent_logout_url = StrUtil.NVL( agentBean.getAgent_url() ) + StrUtil.NVL( agentBean.getAgent_action_url() );
                    // Set by AppLoginMgt.loginData. An empty value means no completed login and
                    // gives EA0006.
                    String pni_token = StrUtil.NVL( session.getAttribute( "pni_token" ) );

                    if( "".equals( agent_id ) || "".equals( agent_logout_url ) ) {
                        errorCode = "EA0006";
                    }
                    else if( "".equals( pni_token ) ) {
                        errorCode = "EA0006";
                    }
                    else {
                        // calculating token
                        Digest digest = new Digest();
                        // Uses the same token^hmac layout as AppLogoutMgt.logout, for example
                        // "t^h" for token "t" and HMAC "h".
                        String tokenSource = pni_token + "^" + digest.genHmacToHex( pni_token, sk );

                        // An empty or null result is reported as EA0011 and nothing is forwarded.
                        String en_token = new CipherBlock().encrypt( tokenSource, encoding, sk );
                        if( en_token == null || "".equals( en_token ) ) {
                            errorCode = "EA0011";
                        }
                        else {
                            HashMap dataMap = new HashMap();
                            dataMap.put( "agt_id", agent_id );
                            // The pname marker is one of the parameters AppLoginMgt.loginData
                            // never copies into the session.
                            dataMap.put( "agt_logout_url", agent_logout_url + "?pname=spLogout" );
                            dataMap.put( "pni_token", en_token );

                            // web server doesn't store this data, this data is being sent to a server.
                            request.setAttribute( "dataMap", dataMap );
                            request.setAttribute( "actionUrl", actionUrl );

                            // errorCode is still empty on this path, so no error redirect follows
                            // the forward.
                            request.getRequestDispatcher( agent_redirect_url ).forward( request, response );
                        }
                    }
                }
                else {
                    errorCode = "EA0010";
                }
            }
            else {
                errorCode = "EA0001";
            }
        }

        if( !"".equals( errorCode ) ) {
            response.sendRedirect( request.getContextPath() + errorUrl + "?errorCode=" + errorCode );
        }
    }
}
