/*
 * Answers failed or missing authentication, such as an invalid or expired token, with HTTP 401 and
 * one fixed JSON body, whatever the request or exception holds.
 */
package help.lixin.security.access;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

/**
 * 认证异常时的回调处理(即token不合法、不存在、过期等情况)
 */
public class AuthenticationEntryPointCallback implements AuthenticationEntryPoint {
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException, ServletException {
        String jsonResult = "{\"code\":401,\"msg\":\"token不合法或过期\"}";
        // Must stay ahead of getWriter so the UTF-8 charset applies to the message text.
        response.setCharacterEncoding("UTF-8");
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
        response.getWriter().write(jsonResult);
    }
}
