/*
 * Turns the comma-separated whitelist property into a fixed list served through IWhiteListService,
 * unless the host application defines its own bean.
 */
package help.lixin.security.config;

import help.lixin.security.service.IWhiteListService;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

/**
 * 白名单配置(oauth.whiteList,以逗号分隔)
 */
@Configuration
public class WhiteListConfig {

    @Bean
    @ConditionalOnMissingBean
    public IWhiteListService whiteListService(@Value("${oauth.whiteList:}") String whiteList) {
        // tokenizeToStringArray trims each entry and drops empty ones, so an unset property gives
        // an empty list and "/a, ,/b" gives [/a, /b].
        List<String> urls = Arrays.asList(StringUtils.tokenizeToStringArray(whiteList, ","));
        // The list is built once at startup, and the lambda hands back that same list on every
        // call.
        return () -> urls;
    }
}
