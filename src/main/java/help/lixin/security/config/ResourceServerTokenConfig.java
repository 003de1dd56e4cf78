/*
 * Builds the chain that turns an incoming JWT into an authentication: a
 * DefaultAccessTokenConverter maps the decoded claims, a JwtAccessTokenConverter checks the
 * signature with a public key fetched at startup and passes the claims on, and a JwtTokenStore
 * decodes tokens through it. Every bean is conditional, so an application can replace any of them,
 * and the last two are matched by the names ResourceServerConfig injects.
 */
package help.lixin.security.config;

import help.lixin.security.service.IPublicKeyService;
import help.lixin.security.service.impl.RemotePublicKeyService;
import help.lixin.security.token.DefaultAccessTokenConverter;
import help.lixin.security.token.customizer.IAuthenticationCustomizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.provider.token.AccessTokenConverter;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;
import org.springframework.security.oauth2.provider.token.store.JwtTokenStore;

@Configuration
public class ResourceServerTokenConfig {
    private final Logger logger = LoggerFactory.getLogger(RemotePublicKeyService.class);

    @Bean
    @ConditionalOnMissingBean
    public AccessTokenConverter accessTokenConverter(@Autowired(required = false) IAuthenticationCustomizer authenticationCustomizer) {
        DefaultAccessTokenConverter defaultAccessTokenConverter = new DefaultAccessTokenConverter();
        defaultAccessTokenConverter.setAuthenticationCustomizer(authenticationCustomizer);
        return defaultAccessTokenConverter;
    }

    /**
     * 将JWT中的header和claims部分解码为包含在OAuth2AccessToken中的Map形式数据
     * 提供该bean目的为方便自定义
     */
    @Bean
    @ConditionalOnMissingBean(name = "resourceAccessTokenConverter")
    public JwtAccessTokenConverter resourceAccessTokenConverter(AccessTokenConverter accessTokenConverter, IPublicKeyService publicKeyService) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("准备获取JWT公钥.");
        }
        // getPublicKey is expected to return the bare key body; the PEM markers wrapped around it
        // make setVerifierKey treat the value as an RSA public key instead of a shared MAC secret.
        // The key is fetched once, when this bean is created, and an exception from the service
        // makes bean creation fail.
        String publicKeyStr = "-----BEGIN PUBLIC KEY-----\n" + publicKeyService.getPublicKey() + "\n-----END PUBLIC KEY-----";
        if (logger.isDebugEnabled()) {
            logger.debug("获取JWT公钥成功,公钥内容:[{}]",publicKeyStr);
        }
        JwtAccessTokenConverter jwtAccessTokenConverter = new JwtAccessTokenConverter();
        jwtAccessTokenConverter.setVerifierKey(publicKeyStr);
        jwtAccessTokenConverter.setAccessTokenConverter(accessTokenConverter);
        return jwtAccessTokenConverter;
    }

    /**
     * 用于解析Token的TokenStore（基于JWT）
     */
    @Bean
    @ConditionalOnMissingBean(name = "resourceTokenStore")
    public TokenStore resourceTokenStore(JwtAccessTokenConverter resourceAccessTokenConverter) {
        return new JwtTokenStore(resourceAccessTokenConverter);
    }
}
