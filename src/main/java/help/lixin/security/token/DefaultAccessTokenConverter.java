/*
 * Extends Spring's converter so the claims become an OAuth2Authentication as usual. An optional
 * customizer may then replace the user part while the client request is kept.
 */
package help.lixin.security.token;

import help.lixin.security.token.customizer.IAuthenticationCustomizer;

import java.util.Map;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.provider.OAuth2Authentication;

/**
 * 从token的claims中解析认证信息,并交给IAuthenticationCustomizer(若有)处理
 */
public class DefaultAccessTokenConverter extends org.springframework.security.oauth2.provider.token.DefaultAccessTokenConverter {
    /**
     * Optional; when it is null, extraction behaves exactly like the parent class.
     */
    private IAuthenticationCustomizer authenticationCustomizer;

    public void setAuthenticationCustomizer(IAuthenticationCustomizer authenticationCustomizer) {
        this.authenticationCustomizer = authenticationCustomizer;
    }

    @Override
    public OAuth2Authentication extractAuthentication(Map<String, ?> map) {
        OAuth2Authentication authentication = super.extractAuthentication(map);
        if (null == authenticationCustomizer) {
            return authentication;
        }
        // The customizer receives the parent's user authentication together with all raw claims,
        // so it can read extra claims such as "nick". Its result is wrapped in a new
        // OAuth2Authentication that keeps the original OAuth2Request.
        Authentication userAuthentication = authenticationCustomizer.customizer(authentication.getUserAuthentication(), map);
        return new OAuth2Authentication(authentication.getOAuth2Request(), userAuthentication);
    }
}
