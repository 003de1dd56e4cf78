/*
 * Supplies the default failure callbacks under the exact names ResourceServerConfig injects; an
 * application overrides either one by defining its own bean with the same name.
 */
package help.lixin.security.config;

import help.lixin.security.access.AccessDeniedHandlerCallback;
import help.lixin.security.access.AuthenticationEntryPointCallback;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * 资源服务认证/授权失败时的默认回调处理配置
 */
@Configuration
public class ResourceServiceBeansConfig {

    /**
     * 访问被拒绝时返回403的JSON结果
     */
    @Bean
    @ConditionalOnMissingBean(name = "resourceAccessDeniedHandlerCallback")
    public AccessDeniedHandler resourceAccessDeniedHandlerCallback() {
        return new AccessDeniedHandlerCallback();
    }

    /**
     * The default answers missing, invalid or expired tokens with 401 and a fixed JSON body.
     */
    @Bean
    @ConditionalOnMissingBean(name = "resourceAuthenticationEntryPointCallback")
    public AuthenticationEntryPoint resourceAuthenticationEntryPointCallback() {
        return new AuthenticationEntryPointCallback();
    }
}
