/*
 * Reads three integrity settings from a second XML properties file in the same spconfig folder
 * into an IntgrtyBean. It finds that folder through AgentConfig's bean, so
 * AgentConfig.getInstance(webinfPath) must have loaded successfully before this singleton is first
 * reached; otherwise getAgentBean() returns null and construction fails. getStatus tells whether
 * the read finished.
 */
package com.peltetor.framework.config;

import com.peltetor.common.util.StrUtil;
import com.peltetor.framework.bean.IntgrtyBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

/**
 * IntgrtyConfig
 */
public class IntgrtyConfig
{
    private static class Singleton
    {
        /**
         * Built, and therefore loaded, on the first getInstance call.
         */
        private static final IntgrtyConfig instance = new IntgrtyConfig();
    }

    /**
     * IntgrtyConfig 인스턴스 가져오기
     * @return IntgrtyConfig
     */
    public static IntgrtyConfig getInstance()
    {
        return Singleton.instance;
    }

    /**
     * IntgrtyConfig 생성자
     */
    public IntgrtyConfig()
    {
        // Loading happens in the constructor; a later reload goes through init, which is reachable
        // from this package and from subclasses.
        init();
    }

    private IntgrtyBean intgrtyBean = null;
    private boolean flag = false;

    /**
     * 초기화
     */
    protected void init()
    {
        // Reset so that a reload which fails reports false.
        flag = false;
        if (this.intgrtyBean != null)
        {
            this.intgrtyBean = null;
        }
        // Unlike AgentConfig, a failed file read keeps this empty bean rather than null.
        this.intgrtyBean = new IntgrtyBean();

        //webinfPath
        String webinfPath = AgentConfig.getInstance().getAgentBean().getWebinfPath();
        // intgrty-config-properties.xml
        String path = webinfPath + File.separator + "spconfig" + File.separator + "intgrty-config-properties.xml";

        InputStream input = null;

        try
        {
            if (path == null || "".equals(path))
            {
                return;
            }
            // A missing file goes to the FileNotFoundException handler and leaves flag false.
            input = new FileInputStream(path);
            Properties p = new Properties();
            p.loadFromXML(input);

            String agent_config = StrUtil.NVL(p.getProperty("agent.config"));
            String agent_module = StrUtil.NVL(p.getProperty("agent.module"));
            String passni_crypto = StrUtil.NVL(p.getProperty("passni.crypto"));

            intgrtyBean.setAgent_config(agent_config);
            intgrtyBean.setAgent_module(agent_module);
            intgrtyBean.setPassni_crypto(passni_crypto);

            // Reached only after all three values have been read into the bean.
            flag = true;

        }
        catch (FileNotFoundException e)
        {
            System.out.println("[" + IntgrtyConfig.class.getSimpleName() + "] " + e.getMessage());
        }
        catch (InvalidPropertiesFormatException e)
        {
            System.out.println("[" + IntgrtyConfig.class.getSimpleName() + "] " + e.getMessage());
        }
        catch (IOException e)
        {
            System.out.println("[" + IntgrtyConfig.class.getSimpleName() + "] " + e.getMessage());
        }
        finally
        {
            try
            {
                // Closed in finally so the stream is released on success and on every caught
                // failure.
                if (input != null)
                {
                    input.close();
                    input = null;
                }
            }
            catch (IOException e)
            {
                System.out.println("[" + IntgrtyConfig.class.getSimpleName() + "] " + e.getMessage());
            }
        }
    }

    /**
     * intgrtyBean 가져오기
     * @return IntgrtyBean
     */
    public IntgrtyBean getIntgrtyBean()
    {
        return intgrtyBean;
    }

    /**
     * flag 가져오기
     * @return boolean
     */
    public boolean getStatus()
    {
        return this.flag;
    }

    /**
     * 객체 소멸
     * @throws Exception	Exception
     */
    public void destroy() throws Exception
    {
        // Drops the bean; flag keeps its last value.
        if (this.intgrtyBean != null)
        {
            this.intgrtyBean = null;
        }
    }
}
