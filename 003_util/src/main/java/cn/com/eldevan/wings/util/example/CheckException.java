/*
 * Unchecked exception carrying only a message, so methods that throw it on a failed check need no
 * throws clause.
 */
package cn.com.eldevan.wings.util.example;

/**
  * @ClassName CheckException.java
  * @Description 参数校验不通过时抛出的异常
 */
public class CheckException extends RuntimeException {

    public CheckException(String message) {
        super(message);
    }
}
