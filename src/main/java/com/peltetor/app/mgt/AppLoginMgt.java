/*
 * Runs the two legs of an agent login with a central server. login checks the agent configuration
 * and the stored key, keeps a fresh random value in the session, and forwards to the redirect page
 * with the agent id, agent URL, random value and server login URL as request attributes. loginData
 * later takes the encrypted pni_data reply, decrypts it with the same stored key, checks its HMAC,
 * and compares its random value with the one kept in the session. It then stores the returned
 * token and redirects to the processing URL. Failures in either method redirect to the configured
 * error URL with an error code.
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Holds no instance state beyond the static logger, so each call reads configuration, key storage
 * and session afresh.
 */
public class AppLoginMgt {
    private static final Logger LOGGER = Logger.getLogger( "com.peltetor.agent" );

    /**
     * Any failure leaves errorCode set and ends in the single redirect at the bottom. Success
     * forwards instead and leaves errorCode empty, so that redirect is skipped.
     */
    public void login( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        String errorCode = "";      // default error code
        // Stays empty when the agent configuration is missing, so an EA0001 redirect goes to the
        // context path plus "?errorCode=EA0001".
        String errorUrl = "";

        // A session is created if none exists, because the random value must still be there when
        // loginData runs in a later request.
        HttpSession session = request.getSession( true );

        AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
        if( agentBean != null ) {
            errorUrl = agentBean.getAgent_error_url();

            String agent_id = agentBean.getAgent_id();
            String agent_redirect_url = agentBean.getAgent_redirect_url();
            String actionUrl = agentBean.getServer_url() + agentBean.getServer_login_url();

            // Only checked for presence here; loginData looks up the same key to decrypt and
            // verify the reply.
            SecretKey sk = ( SecretKey ) KeyStorage.getInstance().getKey( "com.peltetor.sso.agt.cs.key.CalculateKey" );
            if( sk != null ) {
                // The agent's base URL is built from the incoming request and the configured SSL
                // flag, and is sent as agt_url.
                String agent_url = AddressUtil.getBaseUrl( request, StrUtil.NVL( agentBean.getAgent_ssl_yn() ) );
                // A new value is made for each login attempt. loginData compares the first field
                // of the decrypted reply against it.
                String agt_r = new KeyGenrator().randomGenerateToHex( 8 );
                
                // Stops with EA0006 before anything is written to the session if the id, URL or
                // random value is empty.
                if( "".equals( agent_id ) || "".equals( agent_url ) || "".equals( agt_r ) ) {
                    errorCode = "EA0006";
                }
                else {
                    HashMap dataMap = new HashMap();
                    dataMap.put( "agt_id", agent_id );
                    dataMap.put( "agt_url", agent_url );
                    dataMap.put( "agt_r", agt_r );

                    // Must be stored before forwarding. loginData reads it back under this same
                    // key and then removes it.
                    session.setAttribute( "session.passni.agent.agt_r", agt_r );

                    // web server doesn't store this data, this data is being sent to a server.
                    request.setAttribute( "dataMap", dataMap );
                    request.setAttribute( "actionUrl", actionUrl );

                    // Forwarding rather than redirecting lets the request attributes reach
                    // agent_redirect_url. errorCode is still empty here, so no error redirect
                    // follows.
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
        
        // Reached on every path, but only the error paths have a non-empty code.
        if( !"".equals( errorCode ) ) {
            response.sendRedirect( request.getContextPath() + errorUrl + "?errorCode=" + errorCode );
        }

    }

    public void loginData( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        String errorCode = "";      // default error code
        String errorUrl = "";

        HttpSession session = request.getSession( true );

        String pni_data = StrUtil.NVL( request.getParameter( "pni_data" ) );
        // Read before the removal below.
        String agt_r = StrUtil.NVL( session.getAttribute( "session.passni.agent.agt_r" ) );

        // Removed before any check, so a reply that fails validation also consumes the stored
        // value. A retry then needs a fresh call to login.
        session.removeAttribute( "session.passni.agent.agt_r" );        // delete tokens from a server

        if( !"".equals( pni_data ) ) {
            AgentBean agentBean = AgentConfig.getInstance().getAgentBean();

            if( agentBean != null ) {
                errorUrl = agentBean.getAgent_error_url();
                String agent_proc_url = agentBean.getAgent_proc_url();
                String encoding = agentBean.getEncoding();

                SecretKey sk = ( SecretKey ) KeyStorage.getInstance().getKey( "com.peltetor.sso.agt.cs.key.CalculateKey" );
                if( sk != null ) {
                    // Uses the configured encoding and the same stored key that login checked for.
                    String tmpSource = new CipherBlock().decrypt( pni_data, encoding, sk );
                    if( tmpSource == null || "".equals( tmpSource ) ) {
                        errorCode = "EA0012";
                    }
                    else {
                        // source to array
                        String[] sourceAry = tmpSource.split( "\\^" );
                        // The plaintext must be exactly payload^hmac. For example "r;t^h" splits
                        // into ["r;t", "h"], while a payload holding another caret gives three
                        // parts and fails with EA0017.
                        if( sourceAry == null || sourceAry.length != 2 ) {
                            errorCode = "EA0017";
                        }
                        else {
                            // The HMAC over the payload is checked with the shared key before any
                            // field of the payload is used.
                            if( !new Digest().verifyHmac( sourceAry[ 0 ], sourceAry[ 1 ], sk ) ) {
                                // data integrity error
                                errorCode = "EA0016";
                            }
                            else {
                                // The payload is random;token, so "r;t" gives ["r", "t"]. Any
                                // other number of parts is EA0013.
                                String[] tokenAry = sourceAry[ 0 ].split( ";" );

                                // check agent random value
                                if( tokenAry == null || tokenAry.length != 2 ) {
                                    errorCode = "EA0013";
                                }
                                else {
                                    // A mismatch with the value login stored for this session
                                    // gives EA0014.
                                    if( !tokenAry[ 0 ].equals( agt_r ) ) {
                                        errorCode = "EA0014";
                                        
                                        LOGGER.info( tokenAry[ 0 ] + " - " + agt_r );
                                    }
                                    else {
                                        // AppLogoutMgt.logout and AppSelfMgt.loginAfterSelfPage
                                        // read this token to prove a completed login.
                                        session.setAttribute( "pni_token", tokenAry[ 1 ] );

                                        // set redirect action parameters
                                        Enumeration<String> e = request.getParameterNames();
                                        while( e.hasMoreElements() ) {
                                            String key = StrUtil.NVL( ( String ) e.nextElement() );
                                            String value = StrUtil.NVL( request.getParameter( key ) );

                                            // Copies the other parameters into the session but
                                            // never overwrites an existing attribute. For example,
                                            // a parameter named pni_token cannot replace the token
                                            // set just above. pname is skipped, which is the
                                            // marker AppSelfMgt adds to its return URL.
                                            if( !"pni_data".equals( key )
                                                    && !"pni_agt_r".equals( key )
                                                    && !"pname".equals( key )
                                                    && session.getAttribute( key ) == null ) {
                                                session.setAttribute( key, value );
                                            }
                                        }

                                        // The success path redirects here and leaves errorCode
                                        // empty.
                                        response.sendRedirect( request.getContextPath() + agent_proc_url );
                                    }
                                }
                            }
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
        else {
            // The configuration has not been read yet, so errorUrl is empty and the redirect goes
            // to the context path plus "?errorCode=EA0002".
            errorCode = "EA0002";
        }

        if( !"".equals( errorCode ) ) {
            response.sendRedirect( request.getContextPath() + errorUrl + "?errorCode=" + errorCode );
        }
    }
}
