/*
 * Votes on web requests by matching the request path against the Ant patterns the host returns for
 * the current user. Whitelisted URLs are recognised from the text of their config attribute and
 * granted before any user lookup. Anonymous callers, or a missing permission service, get an
 * abstention rather than a denial.
 */
package help.lixin.security.vote;

import help.lixin.security.service.IPermissionListService;

import java.util.Collection;

import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.FilterInvocation;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.util.UrlPathHelper;

/**
 * URL投票器: 请求的URL在请求者的权限列表中则同意,否则拒绝
 */
public class UrlVoter implements AccessDecisionVoter<FilterInvocation> {
    private final AntPathMatcher antPathMatcher = new AntPathMatcher();

    private final UrlPathHelper urlPathHelper = new UrlPathHelper();

    private IPermissionListService permissionListService;

    public UrlVoter(IPermissionListService permissionListService) {
        this.permissionListService = permissionListService;
    }

    @Override
    public boolean supports(ConfigAttribute attribute) {
        // Accepting every attribute keeps this voter in play for all requests; it reads the
        // attributes only to look for the permitAll text.
        return true;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return FilterInvocation.class.isAssignableFrom(clazz);
    }

    @Override
    public int vote(Authentication authentication, FilterInvocation invocation, Collection<ConfigAttribute> attributes) {
        // 白名单的URL(表达式为#oauth2.throwOnError(permitAll))
        for (ConfigAttribute attribute : attributes) {
            // Matches any attribute whose string form contains permitAll, such as
            // #oauth2.throwOnError(permitAll).
            if (String.valueOf(attribute).contains("permitAll")) {
                return ACCESS_GRANTED;
            }
        }
        // Abstaining means this voter never turns an anonymous request into a denial. UrlVoterTest
        // expects 401, not 403, for a request without a token.
        if (null == permissionListService || authentication instanceof AnonymousAuthenticationToken) {
            return ACCESS_ABSTAIN;
        }
        // The path is taken within the application, without the context path, so patterns are
        // written as "/hello" regardless of where the application is deployed.
        String path = urlPathHelper.getPathWithinApplication(invocation.getHttpRequest());
        for (String pattern : permissionListService.permissionList(authentication)) {
            if (antPathMatcher.match(pattern, path)) {
                return ACCESS_GRANTED;
            }
        }
        return ACCESS_DENIED;
    }
}
