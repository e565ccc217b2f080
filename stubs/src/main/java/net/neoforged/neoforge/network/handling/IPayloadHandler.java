// Stand-in for NeoForge's IPayloadHandler: runs on the receiving side with the decoded payload.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
