// Stand-in of the platform's operation result: the ids that succeeded, and a message.
package kd.bos.entity.operate.result;

import java.util.List;

public class OperationResult {
    private final List<Object> successPkIds;
    private final String message;

    public OperationResult(List<Object> successPkIds, String message) {
        this.successPkIds = successPkIds;
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public String getMessage() {
        return message;
    }
}
