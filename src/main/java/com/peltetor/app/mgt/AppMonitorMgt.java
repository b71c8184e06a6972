/*
 * Answers a health-check request. The challenge parameter must decrypt with the stored key to
 * value^hmac with a valid HMAC. The code then gathers SelfTestAgent results, adds the echoed
 * challenge and the certificate dates, serialises them as JSON, and returns them encrypted with
 * their own HMAC. The body is resultCode + "." + resultData. resultData is empty for every AF code
 * and holds the encrypted status for AS001.
 */
package com.peltetor.app.mgt;

import org.json.simple.JSONValue;
import com.peltetor.common.util.StrUtil;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.cs.CipherBlock;
import com.peltetor.sso.agt.cs.Digest;
import com.peltetor.sso.agt.cs.key.KeyStorage;
import com.peltetor.sso.agt.cs.key.SecretKey;
import com.peltetor.sso.agt.pt.SelfTestAgent;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppMonitorMgt {

    public void check( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        // AS001 survives only when every check below passes. Each failure replaces it with its own
        // AF code and leaves resultData empty.
        String resultCode = "AS001";
        String resultData = "";

        String token = StrUtil.NVL( request.getParameter( "challenge" ) );
        if( "".equals( token ) ) {
            resultCode = "AF001";
        }
        else {
            AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
            if( agentBean == null ) {
                resultCode = "AF002";
            }
            else {
                // The same encoding is used both to decrypt the challenge and to encrypt the
                // reply.
                String encoding = StrUtil.NVL( agentBean.getEncoding(), "UTF-8" );

                SecretKey sk = ( SecretKey ) KeyStorage.getInstance().getKey( "com.peltetor.sso.agt.cs.key.CalculateKey" );

                if( sk == null ) {
                    resultCode = "AF003";
                }
                else {
                    CipherBlock cb = new CipherBlock();
                    String tokenSource = StrUtil.NVL( cb.decrypt( token, encoding, sk ) );
                    if( "".equals( tokenSource ) ) {
                        resultCode = "AF004";
                    }
                    else {
                        // For example, "abc^h" gives ["abc", "h"]. A value containing another
                        // caret gives more parts and fails with AF005.
                        String[] sourceArr = tokenSource.split( "\\^" );
                        if( sourceArr == null || sourceArr.length != 2 ) {
                            resultCode = "AF005";
                        }
                        else {
                            Digest digest = new Digest();
                            // Verifying the HMAC before any work means only a holder of the shared
                            // key can trigger the self-test.
                            if( !digest.verifyHmac( sourceArr[ 0 ], sourceArr[ 1 ], sk ) ) {
                                resultCode = "AF006";
                            }
                            else {
                                String beforeDate = StrUtil.NVL( agentBean.getCertBeforeDate() );
                                String afterDate = StrUtil.NVL( agentBean.getCertAfterDate() );
                                // If the self-test returns null, a map is built with all four
                                // checks set to "N", so the caller still gets the challenge and
                                // the dates.
                                HashMap statusMap = new SelfTestAgent().execute();

                                // add check date
                                if( statusMap != null ) {
                                    // Echoing the decrypted challenge value lets the caller match
                                    // this reply to its request.
                                    statusMap.put( "challenge", sourceArr[ 0 ] );
                                    statusMap.put( "certDate", beforeDate + " ~ " + afterDate );
                                    statusMap.put( "certBeforeDate", beforeDate );
                                    statusMap.put( "certAfterDate", afterDate );
                                }
                                else {
                                    statusMap = new HashMap();
                                    statusMap.put( "challenge", sourceArr[ 0 ] );
                                    statusMap.put( "intgrtyAgentConfig", "N" );
                                    statusMap.put( "intgrtyAgentModule", "N" );
                                    statusMap.put( "intgrtyPassniCrypto", "N" );
                                    statusMap.put( "cryptoTest", "N" );
                                    statusMap.put( "certDate", beforeDate + " ~ " + afterDate );
                                    statusMap.put( "certBeforeDate", beforeDate );
                                    statusMap.put( "certAfterDate", afterDate );
                                }

                                String statusInfo = JSONValue.toJSONString( statusMap );

                                // Uses the value^hmac layout the challenge arrived in, encrypted
                                // with the same key and encoding.
                                resultData = cb.encrypt( statusInfo + "^" + digest.genHmacToHex( statusInfo, sk ), encoding, sk );
                            }
                        }
                    }
                }
            }
        }

        // Written as plain text. No resultCode contains a dot, so the text before the first dot is
        // the code.
        response.getWriter().print( resultCode + "." + resultData );
    }
}
