/*
 * Answers every access denial with HTTP 403 and one fixed JSON body; neither the request nor the
 * exception is read, so all denials get the same reply.
 */
package help.lixin.security.access;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * 访问权限异常时的回调处理
 */
public class AccessDeniedHandlerCallback implements AccessDeniedHandler {
    private Logger logger = LoggerFactory.getLogger(AccessDeniedHandlerCallback.class);

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException) throws IOException, ServletException {
        String jsonResult = "{\"code\":403,\"msg\":\"您无权限访问\"}";
        // The encoding is set before getWriter is called, because the servlet writer takes its
        // charset at that point and the non-ASCII message would otherwise be encoded wrongly.
        response.setCharacterEncoding("UTF-8");
        response.setStatus(HttpStatus.FORBIDDEN.value());
        response.getWriter().write(jsonResult);
    }
}
