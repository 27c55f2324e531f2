/*
 * A pool task pairing one accepted channel with its server. run hands the task back to the server,
 * so the same object can be queued again for each keep-alive request.
 */
package electric.net.socket;

final class SocketRequest implements Runnable
{
   private SocketServer server;
   SocketChannel channel;

   SocketRequest( SocketServer server, SocketChannel channel )
   {
      this.server = server;
      this.channel = channel;
   }

   public void run()
   {
      server.run( this );
   }
}
