package telrenix;

import com.google.gson.annotations.SerializedName;

/**
 * The backend's answer envelope: code 0 is success, any other code comes with a message
 * (1005 on room creation: the account already has a room, whose id is in data).
 */
public final class ApiResponse<T> {

    private final int code;
    @SerializedName(value = "message", alternate = {"msg"})
    private final String message;
    private final T data;

    public ApiResponse(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMsg() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
