/*
 * Template for request handlers: execute logs the request and runs initial, check and logical in
 * that order. It turns any failure into an error code and message and always writes an action log.
 * It answers HTTP 200 with the real outcome in the body's status field. Subclasses supply only the
 * three steps.
 */
package com.melvavik.sender.logical.abs;

import com.melvavik.mailbox.bean.api.response.ResponseMessage;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;
import com.common.object.exception.ErrorCode;
import com.melvavik.utils.slf4j.log.ActionLog;
import com.common.object.util.SystemEnv;

import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@Slf4j
public abstract class AbstractLogical<T> {

    public ResponseEntity<ResponseMessage> execute(T request) {
        ErrorCode errorcode = AgitgCode.SUCCESS.getStatus();
        Exception ex = null;
        String message = errorcode.getMessage();
        Object result = null;
        // ActionLog is set up with this logger and the subclass name before any other call on it,
        // so the later info, error and write calls are tagged with this handler.
        ActionLog.getInstance().initial(log, getClass().getSimpleName());

        try {

            ActionLog.getInstance().setInfo(SystemEnv.GSON.toJson(request));
            // A throw from initial or check skips the later steps, and the response data stays
            // null.
            initial(request);
            check(request);
            result = logical(request);

        } catch (DocException e) {
            errorcode = e.getErrorCode();
            message = e.getMessage();
            ex = e;
            ActionLog.getInstance().error(e, e.getMessage());
        } catch (SQLException e) {

            // For SQL failures the client sees the generic SQL_ERROR message, not the driver's
            // text; other failures expose the exception's own message.
            errorcode = AgitgCode.SQL_ERROR.getStatus();
            message = errorcode.getMessage();
            ex = e;
            ActionLog.getInstance().error(e, e.getMessage());

        } catch (Exception e) {
            errorcode = AgitgCode.GENERAL_ERROR.getStatus();
            message = e.getMessage();
            ex = e;
            ActionLog.getInstance().error(e, e.getMessage());
        } catch (Throwable e) {
            errorcode = AgitgCode.GENERAL_ERROR.getStatus();
            message = e.getMessage();
            // Non-Exception throwables are wrapped so writeActionlog always receives an Exception.
            ex = new Exception(e);
            ActionLog.getInstance().error(e, e.getMessage());
        } finally {
            // Runs on success too, with the SUCCESS code and a null exception.
            ActionLog.getInstance().writeActionlog(errorcode.getCode(), ex);
        }
        // The HTTP status is OK even on error, so callers must read the body status to tell
        // success from failure.
        return ResponseEntity
                .status(HttpStatus.OK)
                .body(ResponseMessage.builder()
                        .status(errorcode.getCode())
                        .message(message)
                        .data(result)
                        .build());

    }

    protected abstract void initial(T request) throws DocException, Exception;

    protected abstract void check(T request) throws DocException, Exception;

    protected abstract Object logical(T request) throws DocException, Exception;
}
