/*
 * Sets this service up as an OAuth2 resource server: bearer tokens are read through a JWT-backed
 * token store, whitelisted paths pass freely, and every other request must be authenticated and
 * then cleared by the injected access decision manager. Collaborators come from the other
 * configuration classes, matched by bean name, and Spring fills all fields before it calls the two
 * configure methods while building the filter chain. Authentication and authorization failures go
 * to the injected callbacks.
 */
package help.lixin.security.config;

import help.lixin.security.service.IWhiteListService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * 资源服务配置（用于token解析相关配置）
 */
@Configuration
@EnableResourceServer
public class ResourceServerConfig extends ResourceServerConfigurerAdapter {
    // 资源ID
    private static final String RESOURCE_ID = "resource1";

    /**
     * A bean of this name comes from AccessDecisionForUrlConfig when its enabling property is
     * true; the injection is required, so startup fails if no bean has this name.
     */
    @Autowired
    @Qualifier("defaultAccessDecisionManager")
    private AccessDecisionManager defaultAccessDecisionManager;

    @Autowired
    @Qualifier("resourceTokenStore")
    private TokenStore resourceTokenStore;

    @Autowired
    @Qualifier("resourceAccessDeniedHandlerCallback")
    private AccessDeniedHandler resourceAccessDeniedHandlerCallback;

    @Autowired
    @Qualifier("resourceAuthenticationEntryPointCallback")
    private AuthenticationEntryPoint resourceAuthenticationEntryPointCallback;

    @Autowired
    private IWhiteListService whiteListService;

    @Override
    public void configure(ResourceServerSecurityConfigurer resources) throws Exception {
        // 注册该资源（自定义异常时的回调处理，token校验，是否是无状态，和单个资源id）
        resources.resourceId(RESOURCE_ID)
                .tokenStore(resourceTokenStore)
                .authenticationEntryPoint(resourceAuthenticationEntryPointCallback)
                .accessDeniedHandler(resourceAccessDeniedHandlerCallback)
                .stateless(true);
    }

    @Override
    public void configure(HttpSecurity http) throws Exception {
        // The whitelist is read once when the filter chain is built. Later changes need a restart.
        // The list is copied into a String[] for antMatchers. A non-String element in the
        // whitelist makes this throw ArrayStoreException.
        String[] permitAllArray = whiteListService.whiteList().toArray(new String[0]);
        // 配置请求URL的拦截权限设置(注：不存在白名单里的所有URL都需要通过认证和授权[即认证和授权失败的时使用自定义的回调处理])
        http
                .authorizeRequests()
                .antMatchers(permitAllArray).permitAll()//白名单的URL(可直接访问)
                .anyRequest().authenticated()//其他请求都需要经过验证
                .accessDecisionManager(defaultAccessDecisionManager)
                .and()
                .csrf().disable()// 屏蔽跨站防护
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS);//服务配置为无状态的
    }
}
