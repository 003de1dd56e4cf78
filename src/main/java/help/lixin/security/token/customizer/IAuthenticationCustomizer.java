/*
 * Hook that receives an authentication and token claims, and returns the authentication to use
 * instead.
 */
package help.lixin.security.token.customizer;

import java.util.Map;

import org.springframework.security.core.Authentication;

public interface IAuthenticationCustomizer {
    /**
     * 实现用户信息处理
     *
     * @param authentication
     * @param claims
     */
    Authentication customizer(Authentication authentication, Map<String, ?> claims);
}
