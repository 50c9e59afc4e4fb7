// Stand-in for the JSR-120 Wireless Messaging API (javax.wireless.messaging.Message), which MicroEmulator lacks.
package javax.wireless.messaging;

/**
 * Empty in this stub; JSR-120 Message declares getAddress, setAddress and getTimestamp.
 */
public interface Message {
}
