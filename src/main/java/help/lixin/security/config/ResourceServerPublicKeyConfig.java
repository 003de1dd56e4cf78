/*
 * Supplies the source of the public key used to verify token signatures. By default it fetches the
 * key from the URL in PublicKeyProperties.
 */
package help.lixin.security.config;

import help.lixin.security.properties.PublicKeyProperties;
import help.lixin.security.service.IPublicKeyService;
import help.lixin.security.service.impl.RemotePublicKeyService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * JWT公钥获取配置(可自定义IPublicKeyService替换)
 */
@Configuration
public class ResourceServerPublicKeyConfig {

    @Bean
    @ConditionalOnMissingBean
    public IPublicKeyService publicKeyService(PublicKeyProperties publicKeyProperties) {
        // Created only when no other IPublicKeyService bean exists, so a host application can plug
        // in its own key source.
        return new RemotePublicKeyService(publicKeyProperties);
    }
}
