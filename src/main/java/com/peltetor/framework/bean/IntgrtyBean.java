/*
 * Holds three integrity values as strings, one each for the agent config, the agent module and
 * passni_crypto, along with three constant key strings whose names match those parts. The bean
 * itself never reads the constants; its getters and setters just store and return the values,
 * which are null until set.
 */
package com.peltetor.framework.bean;

import java.io.Serializable;

/**
 * Security Integrity Bean Class
 */
public class IntgrtyBean implements Serializable {
    
    /**
	 * 기본 serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
    
    /**
     * IntgrtyAgentConfig Key
     */
    public static final String INTGRTY_AGENT_CONFIG = "intgrtyAgentConfig";
    
    /**
     * IntgrtyAgentModule Key
     */
    public static final String INTGRTY_AGENT_MODULE = "intgrtyAgentModule";
    
    /**
     * IntgrtyPassniCrypto Key
     */
    public static final String INTGRTY_PASSNI_CRYPTO = "intgrtyPassniCrypto";
    
    /**
     * Agent Config Integrity Value
     */
    private String agent_config;
    
    /**
     * Agent Module Integrity Value
     */
    private String agent_module;
    
    /**
     * Passni Crypto Integrity Value
     */
    private String passni_crypto;

    public String getAgent_config() {
        return agent_config;
    }

    /**
     * Accepts any string, including null; no hashing or comparison is done here.
     */
    public void setAgent_config(String agent_config) {
        this.agent_config = agent_config;
    }

    public String getAgent_module() {
        return agent_module;
    }

    public void setAgent_module(String agent_module) {
        this.agent_module = agent_module;
    }

    public String getPassni_crypto() {
        return passni_crypto;
    }

    /**
     * Stores the value as given, like the other two setters.
     */
    public void setPassni_crypto(String passni_crypto) {
        this.passni_crypto = passni_crypto;
    }
    
}
