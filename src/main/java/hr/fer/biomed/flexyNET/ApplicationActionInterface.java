/*
 * Four hooks an application implements: a packet with its stream number, a stream event returning
 * a boolean, a text notification, and a decode error.
 */
package hr.fer.biomed.flexyNET;

public interface ApplicationActionInterface {
    void ApplicationPacketAction(flexyNetPacket Packet, int Stream);
    boolean ApplicationStreamAction(GenericStream CallerClass, int Stream);
    void ApplicationNotificationAction(int Stream, String Message);
    void processPacketDecodeError();
}
