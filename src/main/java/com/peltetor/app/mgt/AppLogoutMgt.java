/*
 * Runs agent logout with a central server in the same request and reply pattern as login. logout
 * encrypts the session's pni_token together with its HMAC, keeps a fresh random value in the
 * session, and forwards to the redirect page with the encrypted token and the server logout URL.
 * logoutData2 handles the reply. When both the pni_agt_r parameter and the stored random value are
 * present, it decrypts the parameter, checks its HMAC and matches it to the stored value before
 * dropping pni_token; otherwise it drops the token without checks. logoutData clears both session
 * values unconditionally. Errors redirect to the configured logout URL with a code.
 */
package com.peltetor.app.mgt;

import com.peltetor.common.util.AddressUtil;
import com.peltetor.common.util.StrUtil;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.cs.CipherBlock;
import com.peltetor.sso.agt.cs.Digest;
import com.peltetor.sso.agt.cs.key.KeyGenrator;
import com.peltetor.sso.agt.cs.key.KeyStorage;
import com.peltetor.sso.agt.cs.key.SecretKey;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AppLogoutMgt {

    /**
     * As in AppLoginMgt.login, success forwards and leaves errorCode empty, while every failure
     * ends in the one redirect at the bottom.
     */
    public void logout( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        String errorCode = "";      // default error code
        String errorUrl = "";

        HttpSession session = request.getSession( true );

        AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
        String redirectUrl = "";
        if( agentBean != null ) {
            // Errors in this flow go to the logout URL, not the error URL the login flow uses.
            errorUrl = agentBean.getAgent_logout_url();

            String agent_id = agentBean.getAgent_id();
            String agent_redirect_url = agentBean.getAgent_redirect_url();
            String actionUrl = agentBean.getServer_url() + agentBean.getServer_logout_url();

            String encoding = agentBean.getEncoding();

            SecretKey sk = ( SecretKey ) KeyStorage.getInstance().getKey( "com.peltetor.sso.agt.cs.key.CalculateKey" );
            if( sk != null ) {
                String agent_url = AddressUtil.getBaseUrl( request, StrUtil.NVL( agentBean.getAgent_ssl_yn() ) );
                // logoutData2 compares the decrypted reply against this value after reading it
                // back from the session.
                String agt_r = new KeyGenrator().randomGenerateToHex( 8 );
                // Set by AppLoginMgt.loginData. An empty value means this session holds no
                // completed login, which is also reported as EA0006.
                String pni_token = StrUtil.NVL( session.getAttribute( "pni_token" ) );
                
                if( "".equals( agent_id ) || "".equals( agent_url ) || "".equals( agt_r ) ) {
                    errorCode = "EA0006";
                }
                else if( "".equals( pni_token ) ) {
                    errorCode = "EA0006";
                }
                else {
                    // calculating token
                    Digest digest = new Digest();
                    // Uses the token^hmac layout that replies are checked against. For example,
                    // token "t" with HMAC "h" becomes "t^h" before encryption.
                    String tokenSource = pni_token + "^" + digest.genHmacToHex( pni_token, sk );
                    String en_token = new CipherBlock().encrypt( tokenSource, encoding, sk );

                    if( en_token == null || "".equals( en_token ) ) {
                        // An empty or null result from encryption stops the flow before the random
                        // value is stored.
                        errorCode = "EA0011";
                    }
                    else {
                        HashMap dataMap = new HashMap();
                        dataMap.put( "agt_id", agent_id );
                        dataMap.put( "agt_url", agent_url );
                        dataMap.put( "agt_r", agt_r );
                        dataMap.put( "pni_token", en_token );

                        // Stored only after encryption succeeded, so a failed encryption leaves no
                        // new random value behind.
                        session.setAttribute( "session.passni.agent.agt_r", agt_r );

                        // web server doesn't store this data, this data is being sent to a server.
                        request.setAttribute( "dataMap", dataMap );
                        request.setAttribute( "actionUrl", actionUrl );

                        // Forwarding keeps dataMap and actionUrl available to the redirect page as
                        // request attributes.
                        request.getRequestDispatcher( agent_redirect_url ).forward( request, response );
                    }

                    en_token = null;
                }
            }
            else {
                errorCode = "EA0010";
            }
        }
        else {
            errorCode = "EA0001";
        }
        
        if( !"".equals( errorCode ) ) {
            response.sendRedirect( request.getContextPath() + errorUrl + "?errorCode=" + errorCode );
        }

    }

    /**
     * Clears the login state without verifying anything, then redirects. If the configuration is
     * missing, url stays empty and the redirect goes to the context path alone.
     */
    public void logoutData( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        String url = "";

        HttpSession session = request.getSession( true );

        AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
        if( agentBean != null ) {
            url = agentBean.getAgent_logout_url();
        }

        // delete session attributes
        session.setAttribute( "session.passni.agent.agt_r", null );
        session.setAttribute( "pni_token", null );
        session.removeAttribute( "session.passni.agent.agt_r" );
        session.removeAttribute( "pni_token" );


        response.sendRedirect( request.getContextPath() + url );
    }

    /**
     * This is the checked counterpart of logoutData. It verifies the server's reply before
     * dropping the token, unless the reply or the stored value is missing.
     */
    public void logoutData2( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        String errorCode = "";      // default error code
        String errorUrl = "";

        HttpSession session = request.getSession( true );

        String pni_agt_r = StrUtil.NVL( request.getParameter( "pni_agt_r" ) );
        // Read first because the next line removes it. A second reply for the same logout
        // therefore finds no stored value.
        String agt_r = StrUtil.NVL( session.getAttribute( "session.passni.agent.agt_r" ) );

        session.removeAttribute( "session.passni.agent.agt_r" );        // delete tokens from a server

        AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
        if( agentBean != null ) {
            errorUrl = agentBean.getAgent_logout_url();

            String agent_logout_url = agentBean.getAgent_logout_url();

            String encoding = agentBean.getEncoding();

            // If either value is missing, the token is dropped and the user is sent to the logout
            // URL with no error code.
            if( "".equals( pni_agt_r ) || "".equals( agt_r ) ) {
                session.removeAttribute( "pni_token" );

                response.sendRedirect( request.getContextPath() + agent_logout_url );
            }
            else {
                SecretKey sk = ( SecretKey ) KeyStorage.getInstance().getKey( "com.peltetor.sso.agt.cs.key.CalculateKey" );
                if( sk != null ) {
                    // The reply here decrypts to random^hmac with no token part, unlike loginData,
                    // so sourceAry[0] is compared directly.
                    String tmpSource = new CipherBlock().decrypt( pni_agt_r, encoding, sk );
                    if( tmpSource == null || "".equals( tmpSource ) ) {
                        errorCode = "EA0012";
                    }
                    else {
                        // source to array
                        String[] sourceAry = tmpSource.split( "\\^" );
                        // For example, "abc^h" gives ["abc", "h"]. Any other count is EA0017.
                        if( sourceAry == null || sourceAry.length != 2 ) {
                            errorCode = "EA0017";
                        }
                        else {
                            // Checking the HMAC first means the random value is only compared once
                            // it is known to come from a holder of the key.
                            if( !new Digest().verifyHmac( sourceAry[ 0 ], sourceAry[ 1 ], sk ) ) {
                                // data integrity error
                                errorCode = "EA0016";
                            }
                            else {
                                // check agent random value
                                if( !sourceAry[ 0 ].equals( agt_r ) ) {
                                    errorCode = "EA0014";
                                }
                                else {
                                    // pni_token is removed only on the verified path and on the
                                    // missing-value path above.
                                    session.removeAttribute( "pni_token" );

                                    response.sendRedirect( request.getContextPath() + agent_logout_url );
                                }
                            }
                        }
                    }
                }
                else {
                    errorCode = "EA0010";
                }
            }
        }
        else {
            // Without configuration errorUrl is empty, so the redirect goes to the context path
            // plus "?errorCode=EA0001".
            errorCode = "EA0001";
        }
        
        if( !"".equals( errorCode ) ) {
            response.sendRedirect( request.getContextPath() + errorUrl + "?errorCode=" + errorCode );
        }
    }
}
