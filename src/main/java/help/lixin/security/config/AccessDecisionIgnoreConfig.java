/*
 * Builds the access decision manager used when URL checking is off, which is also the case when
 * the property is absent. A single expression voter decides each request. The outcome therefore
 * rests only on the security expressions set for each URL, and no per-user URL list is consulted.
 */
package help.lixin.security.config;

import java.util.Collections;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.oauth2.provider.expression.OAuth2WebSecurityExpressionHandler;
import org.springframework.security.web.access.expression.WebExpressionVoter;

/**
 * 不校验URL权限时的配置(只要token合法即可访问),与AccessDecisionForUrlConfig相对
 */
@Configuration
@ConditionalOnProperty(prefix = "oauth.access.decision", name = "enabled", havingValue = "false", matchIfMissing = true)
public class AccessDecisionIgnoreConfig {

    @Bean
    public AccessDecisionManager defaultAccessDecisionManager() {
        // 资源服务器的表达式为#oauth2.throwOnError(...),需要OAuth2的表达式处理器
        WebExpressionVoter webExpressionVoter = new WebExpressionVoter();
        // Without the OAuth2 handler, the voter could not evaluate expressions that begin with
        // #oauth2.
        webExpressionVoter.setExpressionHandler(new OAuth2WebSecurityExpressionHandler());
        // AffirmativeBased grants access once any voter grants it, so with one voter that voter's
        // vote alone decides.
        return new AffirmativeBased(Collections.singletonList(webExpressionVoter));
    }
}
