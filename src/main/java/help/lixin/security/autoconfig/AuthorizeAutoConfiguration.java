/*
 * Pulls the resource-server setup into a Spring Boot application: it imports the configuration
 * classes for the HTTP security chain, whitelist, failure callbacks, JWT token store, URL access
 * decision and public key, binds PublicKeyProperties from the environment, and scans the
 * help.lixin.security package for more components. The imported classes look up each other's beans
 * by name, so they are meant to be loaded together.
 */
package help.lixin.security.autoconfig;

import help.lixin.security.config.AccessDecisionForUrlConfig;
import help.lixin.security.config.AccessDecisionIgnoreConfig;
import help.lixin.security.config.ResourceServerConfig;
import help.lixin.security.config.ResourceServerPublicKeyConfig;
import help.lixin.security.config.ResourceServerTokenConfig;
import help.lixin.security.config.ResourceServiceBeansConfig;
import help.lixin.security.config.WhiteListConfig;
import help.lixin.security.properties.PublicKeyProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 服务授权(资源服务器)配置类（即配置相关配置[token存储/解析、URL权限校验等相关配置]）
 */

@Configuration
@ImportAutoConfiguration({
        ResourceServerConfig.class,
        WhiteListConfig.class,
        ResourceServiceBeansConfig.class,
        ResourceServerTokenConfig.class,
        AccessDecisionForUrlConfig.class,
        AccessDecisionIgnoreConfig.class,
        ResourceServerPublicKeyConfig.class,
})
@EnableConfigurationProperties(
        PublicKeyProperties.class
)
@ComponentScan("help.lixin.security")
public class AuthorizeAutoConfiguration {
    private Logger logger = LoggerFactory.getLogger(AuthorizeAutoConfiguration.class);

    private PublicKeyProperties publicKeyProperties;

    // Spring passes in the properties bean registered by EnableConfigurationProperties; the debug
    // line records that the module was loaded.
    public AuthorizeAutoConfiguration(PublicKeyProperties publicKeyProperties) {
        if (logger.isDebugEnabled()) {
            logger.debug("enabled Module [{}] SUCCESS.", AuthorizeAutoConfiguration.class.getSimpleName());
        }
        this.publicKeyProperties = publicKeyProperties;
    }
}
