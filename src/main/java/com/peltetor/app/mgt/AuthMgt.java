/*
 * Runs an encrypted ID/password login in two requests that share one session key. init takes the
 * client's EC public key, generates a server key pair, and derives a shared key from the server
 * private key and the client public key. It stores that key with 32 random bytes as a SecretKey in
 * the session and returns the server public key split into two halves as JSON. check decrypts
 * user_data with that session key, reads login_id and login_pwd from the JSON inside, and passes
 * them with the client IP to ApiAuthService. init always replies with JSON. check replies with
 * JSON holding a code, or with the service's response data when the service returns an empty code.
 */
package com.peltetor.app.mgt;

import com.peltetor.api.ApiAuthService;
import org.json.simple.JSONValue;
import com.peltetor.common.util.AddressUtil;
import com.peltetor.common.util.JsonParse;
import com.peltetor.common.util.StrUtil;
import com.peltetor.sso.agt.cs.CipherBlockFix;
import com.peltetor.sso.agt.cs.key.ECCKey;
import com.peltetor.sso.agt.cs.key.KeyGenrator;
import com.peltetor.sso.agt.cs.key.SecretKey;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AuthMgt {

    /**
     * Must run before check in the same session, since check fails with EA0014 when no key is
     * stored.
     */
    public void init( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        HttpSession session = request.getSession( true );

        HashMap dataMap = new HashMap();

        String clientEcPublicKey = StrUtil.NVL( request.getParameter( "user_ec_publickey" ) );
        if( "".equals( clientEcPublicKey ) ) {
            dataMap.put( "code", "EA0002" );
        }
        else {
            KeyGenrator keyGenrator = new KeyGenrator();

            ECCKey eccKey = keyGenrator.eccKeyGenerate();
            if( eccKey == null ) {
                dataMap.put( "code", "EA0015" );
            }
            else {
                String ec_publickey = eccKey.getPublicKey();
                String ec_privatekey = eccKey.getPrivateKey();

                // Splits the public key string at half its length. A 128-character key gives
                // characters 0–63 and 64–127; with 129 characters, 129/2 = 64, so svr_qy gets the
                // extra character.
                String svr_qx = ec_publickey.substring( 0, ec_publickey.length() / 2 );
                String svr_qy = ec_publickey.substring( ec_publickey.length() / 2, ec_publickey.length() );

                // Both sides can reach the same value because it comes from the server private key
                // and the client public key. A null or empty result is reported as EA0010.
                byte[] calculateKey = keyGenrator.calculateKeyGenerate( ec_privatekey, clientEcPublicKey );
                if( calculateKey == null || calculateKey.length <= 0 ) {
                    dataMap.put( "code", "EA0010" );
                }
                else {
                    // 16 + 16 = 32 random bytes, stored next to the derived key in the same
                    // SecretKey.
                    byte[] encryptKey = keyGenrator.randomGenerate( 16 + 16 );
                    // Replaces any key left by an earlier init in this session, so check always
                    // uses the most recent exchange.
                    session.setAttribute( "session.passni.agent.encrypt_key", new SecretKey( calculateKey, encryptKey ) );

                    dataMap.put( "code", "SS0001" );
                    dataMap.put( "svr_qx", svr_qx );
                    dataMap.put( "svr_qy", svr_qy );
                }
            }
        }

        response.getWriter().print( JSONValue.toJSONString( dataMap ) );
    }

    public void check( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        HttpSession session = request.getSession( true );

        String code = "";
        String resultData = "";

        String userData = StrUtil.NVL( request.getParameter( "user_data" ) );

        if( "".equals( userData ) ) {
            code = "EA0002";
        }
        else {
            // The key comes from init. Without it nothing can be decrypted, so the flow stops with
            // EA0014.
            SecretKey sk = ( SecretKey ) session.getAttribute( "session.passni.agent.encrypt_key" );
            if( sk == null ) {
                code = "EA0014";
            }
            else {
                byte[] dec = new CipherBlockFix().decryptBySeed( userData, sk );
                if( dec == null || dec.length <= 0 ) {
                    // decryption failed
                    code = "EA0012";
                }
                else {
                    // The decrypted bytes are read as UTF-8 and must hold the JSON with login_id
                    // and login_pwd.
                    String decData = StrUtil.convertString( dec, "UTF-8" );
                    if( decData == null || "".equals( decData ) ) {
                        // decryption failed
                        code = "EA0012";
                    }
                    else {
                        // login
                        HashMap loginData = JsonParse.parse( decData );

                        // check login id
                        String loginId = StrUtil.NVL( loginData.get( "login_id" ) );
                        String loginPwd = StrUtil.NVL( loginData.get( "login_pwd" ) );

                        // Both fields must be present; otherwise the service is not called and
                        // EA0007 is returned.
                        if( "".equals( loginId ) || "".equals( loginPwd ) ) {
                            code = "EA0007";
                        }
                        else {
                            ApiAuthService apiService = new ApiAuthService();
                            // An empty code means success, and only then is the service's response
                            // data sent. Any other code is returned as is in the JSON reply below.
                            code = apiService.executeAuth( loginId, loginPwd, AddressUtil.getClientIp( request ) );
                            if( "".equals( code ) ) {
                                resultData = apiService.getResponseData();
                            }
                        }
                    }
                }
            }
        }

        // Any non-empty code replaces resultData with a JSON object holding just that code.
        if( !"".equals( code ) ) {
            HashMap dataMap = new HashMap();
            dataMap.put( "code", code );

            resultData = JSONValue.toJSONString( dataMap );
        }

        response.getWriter().print( resultData );
    }
}
