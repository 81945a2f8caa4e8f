/*
 * Describes a named output on an entity: its owner, a signal value, a callback that produces the
 * data on request, and the input ports it is connected to.
 */
package com.talvebex.voidengine.entities;

import java.util.ArrayList;

public class OutputDataPathwayPort
{
    public interface OutputDataCallback<T>
    {
        T OutputDataFunction();
    }

    public String PortName;

    public ArrayList<InputDataPathwayPort> ConnectedToInputPorts = new ArrayList<InputDataPathwayPort>();


    public int SignalData;
    public Entity OwnerEntity;
    public OutputDataCallback OutputDataFunction;
}
