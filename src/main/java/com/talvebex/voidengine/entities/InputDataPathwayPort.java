/*
 * Describes a named input on an entity: which output port and entity names it may connect to, and
 * the callback that receives the data.
 */
package com.talvebex.voidengine.entities;

public class InputDataPathwayPort
{
    public interface InputPortActionCallback<T>
    {
        void InputPortActionFunction(T data);
    }

    public String PortName;

    public String ConnectableOutputPortName;
    public String[] ConnectableEntityNames;

    public int SignalData;
    public Entity OwnerEntity;
    public InputPortActionCallback Reaction;
}
