/*
 * Host application for the tests. One endpoint answers three paths with the caller's name. A
 * permission bean grants every URL to admin and only /hello to anyone else.
 */
package help.lixin.example;

import help.lixin.security.service.IPermissionListService;

import java.security.Principal;
import java.util.Collections;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例: 引入本jar的宿主应用
 */
@SpringBootApplication
@RestController
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @GetMapping({"/hello", "/admin", "/public/ping"})
    public String hello(Principal principal) {
        // The principal is null when a whitelisted path is reached without a token, which produces
        // "hello anonymous".
        return "hello " + (null == principal ? "anonymous" : principal.getName());
    }

    /**
     * admin可访问所有URL,其他用户只能访问/hello
     */
    @Bean
    public IPermissionListService permissionListService() {
        // Called on each request that UrlVoter judges; a token for "user" yields ["/hello"], so
        // /admin is refused.
        return authentication -> Collections.singletonList("admin".equals(authentication.getName()) ? "/**" : "/hello");
    }
}
