/*
 * Carries the settings of an agent and its server as plain mutable properties: addresses and URLs,
 * session names, certificate file details, log file options, crypto choices, certificate date
 * strings and a WEB-INF path. Every instance field is private and reached only through a getter
 * and setter pair that reads or writes it directly, with no validation, defaults or derived
 * values. Unset String fields read as null, and the int and byte fields read as 0. Because it is
 * Serializable with a fixed serialVersionUID, instances can go through Java serialization as long
 * as the field set stays compatible, so renaming or retyping fields affects stored or transmitted
 * data.
 */
package com.peltetor.framework.bean;

import java.io.Serializable;

/**
 * AgentBean Class
 */
public class AgentBean implements Serializable {
    
    /**
	 * 기본 serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
    
    /**
     * Server Id
     */
    private String server_id;
    
    /**
     * Server Version
     */
    private String server_version;
    
    /**
     * Server Domain
     */
    private String server_domain;
    
    /**
     * Server IP
     */
    private String server_ip;
    
    /**
     * Server Port
     */
    private String server_port;
    
    /**
     * Server Context Root
     */
    private String server_context_root;
    
    /**
     * Server SSL YN
     */
    private String server_ssl_yn;
    
    /**
     * Server Self URL
     */
    private String server_self_url;
    
    /**
     * Server Login URL
     */
    private String server_login_url;
    
    /**
     * Server Logout URL
     */
    private String server_logout_url;
    
    /**
     * Server API URL
     */
    private String server_api_url;
    
    /**
     * Server URL
     */
    private String server_url;
    
    /**
     * Agent Id
     */
    private String agent_id;
    
    /**
     * Agent Version
     */
    private String agent_version;
    
    /**
     * Agent Domain
     */
    private String agent_domain;
    
    /**
     * Agent IP
     */
    private String agent_ip;
    
    /**
     * Agent Port
     */
    private String agent_port;
    
    /**
     * Agent Context Root
     */
    private String agent_context_root;
    
    /**
     * Agent SSL Y/N
     */
    private String agent_ssl_yn;
    
    /**
     * Agent Action URI
     */
    private String agent_action_url;
    
    /**
     * Agent Proc URI
     */
    private String agent_proc_url;
    
    /**
     * Agent Logout URI
     */
    private String agent_logout_url;
    
    /**
     * Agent Redirect URI
     */
    private String agent_redirect_url;
    
    /**
     * Agent Error URI
     */
    private String agent_error_url;
    
    /**
     * Agent Session Key
     */
    private String agent_session_key;
    
    /**
     * Agent Session Data
     */
    private String agent_session_data;
    
    /**
     * Agent Root Path
     */
    private String agent_root_path;
    
    /**
     * Agent URL
     */
    private String agent_url;
    
    /**
     * Certificate File Path
     */
    private String cert_file_path;
    
    /**
     * Certificate File Server Name
     */
    private String cert_file_server_name;
    
    /**
     * Certificate File Agent Name
     */
    private String cert_file_agent_name;
    
    /**
     * Certificate PNI TYPE
     */
    private String cert_pni_type;
    
    /**
     * Logger File Path
     */
    private String logger_file_path;
    
    /**
     * Logger File Name
     */
    private String logger_file_name;
    
    /**
     * Logger File Limit
     */
    private int logger_file_limit;
    
    /**
     * Logger File Count
     */
    private int logger_file_count;
    
    /**
     * Logger Level
     */
    private String logger_level;
    
    /**
     * Crypto File Path
     */
    private String crypto_file_path;
    
    /**
     * Crypto Algorithm
     */
    private byte algorithm;
    
    /**
     * Crypto Algorithm Mode
     */
    private String algorithm_mode;
    
    /**
     * Crypto Digest
     */
    private byte digest;
    
    /**
     * Crypto RSA Size
     */
    private int rsasize;
    
    /**
     * Crypto EC Type
     */
    private int ec_type;
    
    /**
     * Crypto Encoding
     */
    private String encoding;
    
    /**
     * Certificate BeforeDate
     */
    private String certBeforeDate;
    
    /**
     * Certificate AfterDate
     */
    private String certAfterDate;
    
    /**
     * Server WebinfPath
     */
    private String webinfPath;

    /**
     * JavaBeans introspection names this property server_id, since only the first letter of
     * Server_id is lowercased; anything that binds these beans by property name must use the
     * underscore forms.
     */
    public String getServer_id() {
        return server_id;
    }

    /**
     * Stores the reference as given; null or an empty string is accepted and comes back unchanged
     * from the getter.
     */
    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_version() {
        return server_version;
    }

    public void setServer_version(String server_version) {
        this.server_version = server_version;
    }

    public String getServer_domain() {
        return server_domain;
    }

    public void setServer_domain(String server_domain) {
        this.server_domain = server_domain;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    /**
     * The port is kept as text, so a caller needing a number must parse it and deal with null or
     * non-numeric values itself.
     */
    public String getServer_port() {
        return server_port;
    }

    public void setServer_port(String server_port) {
        this.server_port = server_port;
    }

    public String getServer_context_root() {
        return server_context_root;
    }

    public void setServer_context_root(String server_context_root) {
        this.server_context_root = server_context_root;
    }

    /**
     * The flag is a free-form string; nothing here limits it to particular values or turns it into
     * a boolean, so each reader decides how to compare it.
     */
    public String getServer_ssl_yn() {
        return server_ssl_yn;
    }

    public void setServer_ssl_yn(String server_ssl_yn) {
        this.server_ssl_yn = server_ssl_yn;
    }

    public String getServer_self_url() {
        return server_self_url;
    }

    public void setServer_self_url(String server_self_url) {
        this.server_self_url = server_self_url;
    }

    public String getServer_login_url() {
        return server_login_url;
    }

    public void setServer_login_url(String server_login_url) {
        this.server_login_url = server_login_url;
    }

    public String getServer_logout_url() {
        return server_logout_url;
    }

    public void setServer_logout_url(String server_logout_url) {
        this.server_logout_url = server_logout_url;
    }

    public String getServer_api_url() {
        return server_api_url;
    }

    public void setServer_api_url(String server_api_url) {
        this.server_api_url = server_api_url;
    }

    /**
     * Kept apart from the domain, IP, port and context root fields; setting those parts does not
     * update this value, so a caller changing one must keep the other in step.
     */
    public String getServer_url() {
        return server_url;
    }

    public void setServer_url(String server_url) {
        this.server_url = server_url;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public String getAgent_version() {
        return agent_version;
    }

    public void setAgent_version(String agent_version) {
        this.agent_version = agent_version;
    }

    public String getAgent_domain() {
        return agent_domain;
    }

    public void setAgent_domain(String agent_domain) {
        this.agent_domain = agent_domain;
    }

    public String getAgent_ip() {
        return agent_ip;
    }

    public void setAgent_ip(String agent_ip) {
        this.agent_ip = agent_ip;
    }

    /**
     * Same as the server port: stored as text, with no range or format check.
     */
    public String getAgent_port() {
        return agent_port;
    }

    public void setAgent_port(String agent_port) {
        this.agent_port = agent_port;
    }

    public String getAgent_context_root() {
        return agent_context_root;
    }

    public void setAgent_context_root(String agent_context_root) {
        this.agent_context_root = agent_context_root;
    }

    /**
     * Free-form flag string, like the server one; it is not checked or converted here.
     */
    public String getAgent_ssl_yn() {
        return agent_ssl_yn;
    }

    public void setAgent_ssl_yn(String agent_ssl_yn) {
        this.agent_ssl_yn = agent_ssl_yn;
    }

    public String getAgent_action_url() {
        return agent_action_url;
    }

    public void setAgent_action_url(String agent_action_url) {
        this.agent_action_url = agent_action_url;
    }

    public String getAgent_proc_url() {
        return agent_proc_url;
    }

    public void setAgent_proc_url(String agent_proc_url) {
        this.agent_proc_url = agent_proc_url;
    }

    public String getAgent_logout_url() {
        return agent_logout_url;
    }

    public void setAgent_logout_url(String agent_logout_url) {
        this.agent_logout_url = agent_logout_url;
    }

    public String getAgent_redirect_url() {
        return agent_redirect_url;
    }

    public void setAgent_redirect_url(String agent_redirect_url) {
        this.agent_redirect_url = agent_redirect_url;
    }

    public String getAgent_error_url() {
        return agent_error_url;
    }

    public void setAgent_error_url(String agent_error_url) {
        this.agent_error_url = agent_error_url;
    }

    /**
     * Returns exactly what the setter last stored, or null if it was never called.
     */
    public String getAgent_session_key() {
        return agent_session_key;
    }

    public void setAgent_session_key(String agent_session_key) {
        this.agent_session_key = agent_session_key;
    }

    public String getAgent_session_data() {
        return agent_session_data;
    }

    /**
     * The data is kept as a single String; any structure inside it is for the caller to build and
     * read.
     */
    public void setAgent_session_data(String agent_session_data) {
        this.agent_session_data = agent_session_data;
    }

    public String getAgent_root_path() {
        return agent_root_path;
    }

    public void setAgent_root_path(String agent_root_path) {
        this.agent_root_path = agent_root_path;
    }

    public String getAgent_url() {
        return agent_url;
    }

    public void setAgent_url(String agent_url) {
        this.agent_url = agent_url;
    }

    /**
     * Path and file names are held in separate fields and never joined here, so the separator
     * between them is the caller's concern.
     */
    public String getCert_file_path() {
        return cert_file_path;
    }

    public void setCert_file_path(String cert_file_path) {
        this.cert_file_path = cert_file_path;
    }

    public String getCert_file_server_name() {
        return cert_file_server_name;
    }

    public void setCert_file_server_name(String cert_file_server_name) {
        this.cert_file_server_name = cert_file_server_name;
    }

    public String getCert_file_agent_name() {
        return cert_file_agent_name;
    }

    public void setCert_file_agent_name(String cert_file_agent_name) {
        this.cert_file_agent_name = cert_file_agent_name;
    }

    public String getCert_pni_type() {
        return cert_pni_type;
    }

    public void setCert_pni_type(String cert_pni_type) {
        this.cert_pni_type = cert_pni_type;
    }

    public String getLogger_file_path() {
        return logger_file_path;
    }

    public void setLogger_file_path(String logger_file_path) {
        this.logger_file_path = logger_file_path;
    }

    public String getLogger_file_name() {
        return logger_file_name;
    }

    public void setLogger_file_name(String logger_file_name) {
        this.logger_file_name = logger_file_name;
    }

    /**
     * An int that defaults to 0 when never set; negative or zero values are accepted without
     * complaint.
     */
    public int getLogger_file_limit() {
        return logger_file_limit;
    }

    public void setLogger_file_limit(int logger_file_limit) {
        this.logger_file_limit = logger_file_limit;
    }

    /**
     * Also defaults to 0 and is not range-checked, so the reader must decide what 0 or a negative
     * count means.
     */
    public int getLogger_file_count() {
        return logger_file_count;
    }

    public void setLogger_file_count(int logger_file_count) {
        this.logger_file_count = logger_file_count;
    }

    /**
     * The level is a plain string and is not matched against any known level names here.
     */
    public String getLogger_level() {
        return logger_level;
    }

    public void setLogger_level(String logger_level) {
        this.logger_level = logger_level;
    }

    public String getCrypto_file_path() {
        return crypto_file_path;
    }

    public void setCrypto_file_path(String crypto_file_path) {
        this.crypto_file_path = crypto_file_path;
    }

    /**
     * Returns the stored byte, which is 0 on a new instance.
     */
    public byte getAlgorithm() {
        return algorithm;
    }

    /**
     * The parameter is a byte, so an int value needs an explicit cast, and anything outside -128
     * to 127 wraps: (byte) 200 stores -56.
     */
    public void setAlgorithm(byte algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm_mode() {
        return algorithm_mode;
    }

    public void setAlgorithm_mode(String algorithm_mode) {
        this.algorithm_mode = algorithm_mode;
    }

    /**
     * Same byte range and default of 0 as the algorithm field.
     */
    public byte getDigest() {
        return digest;
    }

    /**
     * As with setAlgorithm, casting an int wider than a byte silently wraps the value.
     */
    public void setDigest(byte digest) {
        this.digest = digest;
    }

    /**
     * An int with no size check; 0 until set.
     */
    public int getRsasize() {
        return rsasize;
    }

    public void setRsasize(int rsasize) {
        this.rsasize = rsasize;
    }

    /**
     * Defaults to 0 and accepts any int.
     */
    public int getEc_type() {
        return ec_type;
    }

    public void setEc_type(int ec_type) {
        this.ec_type = ec_type;
    }

    /**
     * The name is stored as text and is not checked against the available charsets here.
     */
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * The date is kept as a string in whatever format the setter received; nothing parses it or
     * checks it against the after date.
     */
    public String getCertBeforeDate() {
        return certBeforeDate;
    }

    public void setCertBeforeDate(String certBeforeDate) {
        this.certBeforeDate = certBeforeDate;
    }

    /**
     * To compare with the before date, a caller has to parse both strings in a known format, since
     * plain string order holds only for fixed-width, most-significant-first layouts.
     */
    public String getCertAfterDate() {
        return certAfterDate;
    }

    public void setCertAfterDate(String certAfterDate) {
        this.certAfterDate = certAfterDate;
    }

    public String getWebinfPath() {
        return webinfPath;
    }

    /**
     * Stores the path as given, with no normalisation and no trailing separator added or removed.
     */
    public void setWebinfPath(String webinfPath) {
        this.webinfPath = webinfPath;
    }
}
