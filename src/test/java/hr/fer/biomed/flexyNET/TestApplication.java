package hr.fer.biomed.flexyNET;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The application a test hands to flexyNETLibrary: it keeps what arrives, as text, and can answer
 * a stream through the stream itself.
 */
class TestApplication implements ApplicationActionInterface
{
	final BlockingQueue<String> packets = new LinkedBlockingQueue<String>();
	final BlockingQueue<String> streams = new LinkedBlockingQueue<String>();
	final BlockingQueue<String> notifications = new LinkedBlockingQueue<String>();
	volatile boolean replyToStreams;
	volatile int decodeErrors;

	/** "source port data" */
	@Override
	public void ApplicationPacketAction(flexyNetPacket Packet, int Stream)
	{
		packets.add(Packet.SourceAdr + " " + Packet.Tip_Port + " " + new String(Packet.Data, 0, Packet.DataLen + 1));
	}

	/** "source port name data"; with replyToStreams the data comes back as "reply to data". */
	@Override
	public boolean ApplicationStreamAction(GenericStream CallerClass, int Stream)
	{
		String data = new String(CallerClass.GetStreamData());
		streams.add(CallerClass.endpointAdress + " " + CallerClass.endpointTip_Port + " " + CallerClass.name + " " + data);
		if (!replyToStreams)
			return false;
		try
		{
			CallerClass.WaitForReplyStream();
			CallerClass.ReplyOnReceivedStream(CallerClass.type, CallerClass.name, ("reply to " + data).getBytes(), false, false);
		} catch (Exception e)
		{
			throw new AssertionError(e);
		}
		return false;
	}

	@Override
	public void ApplicationNotificationAction(int Stream, String Message)
	{
		notifications.add(Message);
	}

	@Override
	public void processPacketDecodeError()
	{
		decodeErrors++;
	}
}
