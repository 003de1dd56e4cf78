/*
 * Builds the access decision manager for authenticated requests, but only when
 * oauth.access.decision.enabled is exactly true; if the property is absent or has any other value,
 * neither bean is created. The URL voter made here is handed to the manager bean, which
 * ResourceServerConfig injects by the name defaultAccessDecisionManager.
 */
package help.lixin.security.config;

import help.lixin.security.service.IPermissionListService;
import help.lixin.security.vote.UrlVoter;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.access.vote.AuthenticatedVoter;
import org.springframework.security.access.vote.RoleVoter;

/**
 * 基于URL(请求者有权限访问的资源)相关的配置（注：对于不需要的校验的URL请到白名单配置）
 */
@Configuration
@ConditionalOnProperty(prefix = "oauth.access.decision",name = "enabled",havingValue = "true",matchIfMissing = false)
public class AccessDecisionForUrlConfig {

    @Bean
    public AccessDecisionVoter urlVoter(@Autowired(required = false) IPermissionListService loadPermissionListService) {
        return new UrlVoter(loadPermissionListService);
    }

    /**
     * 替换掉默认的AccessDecisionManager(使用自定义的投票器)
     * @param urlVoter 自定义的URL投票器(即需要权限校验的访问URL)
     */
    @Bean
    public AccessDecisionManager defaultAccessDecisionManager(AccessDecisionVoter urlVoter) {
        //一票同意,只要有一票同意，则可访问
        List<AccessDecisionVoter<? extends Object>> decisionVoters
                = Arrays.asList(
                urlVoter,
                new RoleVoter(),
                new AuthenticatedVoter());

        // AffirmativeBased grants access as soon as any of the three voters grants, denies when at
        // least one denies and none grants, and by default denies when all of them abstain.
        return new AffirmativeBased(decisionVoters);
    }
}
