/*
 * Empty marker type with no fields; its type alone is the message.
 */
package cn.cydano.common.event;

public class LoginSuccessEvent {
}
