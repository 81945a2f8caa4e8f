package com.talvebex.voidengine.core_systems.event_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.InputDataPathwayPort;
import com.talvebex.voidengine.entities.OutputDataPathwayPort;

import java.util.ArrayList;

/**
 * Links entities' output ports to other entities' input ports by port name and entity name, then
 * pushes values along the links on each Pulse.
 */
public class DataPathwayCommunicationSystem
{
    //------SIGNAL DATATYUPES---------------------------------------------
    public static final int SIGNALDATA_BOOLEAN = 0;

    //------INTERNAL STATE VARIABLES------------------------------------------
    ArrayList<Entity> entityNodeList;
    //used for keying inputs to the event system
    public static Entity CurrentOutputtingEntity;

    //-------CONSTRUCTION-------------------------------------------------------
    public DataPathwayCommunicationSystem()
    {
        entityNodeList = new ArrayList<>();
    }

    /**
     * Attaches a new entitynode to the network of data pathways
     *
     * @param registeringEntity
     */
    public void RegisterSceneEntityNode(Entity registeringEntity)
    {
        //get logsystem object
        LogSystem logSystem = VoidEngineCore.GetVoidCore().GetLogSystem();

        //log action
        if (LogSystem.Enabled)
            logSystem.Log(LogSystem.Channel.Info, "DataPathwayCommunicationSystem", "Attaching entity '" + registeringEntity.GetName() + "' to data pathway communication network...");

        //iterate through registering entity input ports and connect them to existing entity nodes that have matching datasignals
        int numRegisteringEntityInputPort = registeringEntity.GetInputPorts().size();
        // Pass 1 links existing nodes' outputs to the new entity's inputs. The entity is not in
        // the list yet, so it cannot link to itself here.
        for (int i = 0; i < numRegisteringEntityInputPort; i++)
        {
            //get port
            InputDataPathwayPort registeringEntityInputPort = registeringEntity.GetInputPorts().get(i);

            //for each input data port, let's iterate through every other entity node and see if we can connect an output pathway to the data input
            int numExistingNodes = entityNodeList.size();
            for (int j = 0; j < numExistingNodes; j++)
            {
                //get existing entity node
                Entity existingNode = entityNodeList.get(j);

                //we iterate each output on the existing node to see if the data types match
                int numExistingNodeOutputPorts = existingNode.GetOutputPorts().size();
                for (int k = 0; k < numExistingNodeOutputPorts; k++)
                {
                    //get existing port
                    OutputDataPathwayPort existingNodeOutputPort = existingNode.GetOutputPorts().get(k);

                    //check if datasignals match
                    boolean matchingSignalData = existingNodeOutputPort.SignalData == registeringEntityInputPort.SignalData;
                    if (!matchingSignalData)
                        logSystem.Log(LogSystem.Channel.Warning, "DataPathwayCommunicationSystem", "The data signal type of  input port '" + registeringEntityInputPort.PortName + "' does not match the data signal of output port '" + existingNodeOutputPort.PortName + "'. Connection dropped...");

                    //check if the output port name matches
                    boolean matchingOutputPortName = false;
                    // Output port names match case-sensitively, while entity names below match
                    // ignoring case.
                    if (existingNodeOutputPort.PortName.compareTo(registeringEntityInputPort.ConnectableOutputPortName) == 0)
                        matchingOutputPortName = true;

                    //check if the owning nodes make sense
                    int numApplicableEntities = registeringEntityInputPort.ConnectableEntityNames.length;
                    boolean connectableEntity = false;

                    // An empty ConnectableEntityNames array means this input port never connects.
                    for (int l = 0; l < numApplicableEntities; l++)
                    {
                        //get connectable entity
                        String connectableEntityName = registeringEntityInputPort.ConnectableEntityNames[l];

                        //check if input name matches
                        if (existingNode.GetName().equalsIgnoreCase(connectableEntityName))
                        {
                            //if it does it's connectable
                            connectableEntity = true;
                            break;
                        }
                    }

                    //if everything matches, connect
                    if (connectableEntity && matchingOutputPortName && matchingSignalData)
                    {
                        existingNodeOutputPort.ConnectedToInputPorts.add(registeringEntityInputPort);
                    }
                }
            }
        }

        //now do the above but for every registering entities output pathways, fitting them to qualifying input ports
        int numRegisteringEntityOutputPorts = registeringEntity.GetOutputPorts().size();
        // Pass 2 links the new entity's outputs to existing inputs, so registration order does not
        // decide which links exist.
        for (int i = 0; i < numRegisteringEntityOutputPorts; i++)
        {
            //get registering entity output port
            OutputDataPathwayPort registeringEntityOutputPort = registeringEntity.GetOutputPorts().get(i);

            //for each output data port, let's iterate through every other entity node and see if we can connect the data output to an input
            //we want to connect the output to all of the qualifying input data ports
            for (int j = 0; j < entityNodeList.size(); j++)
            {
                //get existing entity node we don't want the registering entity registering againt itself
                Entity existingNode = entityNodeList.get(j);
                // Guard against linking to itself; this cannot happen yet because the entity is
                // added after both passes.
                if (existingNode == registeringEntity)
                    continue;

                //we iterate each input on the existing node to see if the data types match
                int numExistingNodeInputPorts = existingNode.GetInputPorts().size();
                for (int k = 0; k < numExistingNodeInputPorts; k++)
                {
                    //get existing port
                    InputDataPathwayPort existingNodeInputPort = existingNode.GetInputPorts().get(k);

                    //check if datasignals match
                    boolean matchingSignalData = registeringEntityOutputPort.SignalData == existingNodeInputPort.SignalData;
                    if (!matchingSignalData)
                        logSystem.Log(LogSystem.Channel.Warning, "DataPathwayCommunicationSystem", "The data signal type of output port '" + registeringEntityOutputPort.PortName + "' does not match the data signal of input port '" + existingNodeInputPort.PortName + "'. Connection dropped...");

                    //check if the output port name matches
                    boolean matchingOutputPortName = false;
                    // Same rule as pass 1: exact output name plus a case-insensitive owner-name
                    // match.
                    if (registeringEntityOutputPort.PortName.equals(existingNodeInputPort.ConnectableOutputPortName))
                        matchingOutputPortName = true;


                    //check if the owning nodes make sense
                    int numApplicableEntities = existingNodeInputPort.ConnectableEntityNames.length;
                    boolean connectableEntity = false;

                    for (int l = 0; l < numApplicableEntities; l++)
                    {
                        //get connectable entity
                        String connectableEntityName = existingNodeInputPort.ConnectableEntityNames[l];

                        //check if input name matches
                        if (registeringEntity.GetName().equalsIgnoreCase(connectableEntityName))
                        {
                            //if it does it's connectable
                            connectableEntity = true;
                            break;
                        }
                    }


                    //if everything matches, connect
                    if (connectableEntity && matchingOutputPortName && matchingSignalData)
                    {
                        //add it to the input ports list to notify
                        registeringEntityOutputPort.ConnectedToInputPorts.add(existingNodeInputPort);
                    }
                }
            }
        }

        //add entity to node list
        entityNodeList.add(registeringEntity);

        //enter in log system
        if (LogSystem.Enabled)
            logSystem.Log(LogSystem.Channel.Info, "DataPathwayCommunicationSystem", "Entity '" + registeringEntity.GetName() + "' attached.");
    }

    /**
     * For each linked output, runs its output function once per linked input, so one emit per
     * connection per pulse.
     */
    public void Pulse()
    {
        //this function moves through every entities ports and runs their input/output reactions
        int numEntityNodes = entityNodeList.size();
        for (int i = 0; i < numEntityNodes; i++)
        {
            //get the entity
            Entity entityNode = entityNodeList.get(i);

            //get the entity output ports
            ArrayList<OutputDataPathwayPort> entityOutputPorts = entityNode.GetOutputPorts();

            //iterate through the output ports, run their reactions if they have input ports
            int numEntityOutputPorts = entityOutputPorts.size();
            for (int j = 0; j < numEntityOutputPorts; j++)
            {
                //get the output port
                OutputDataPathwayPort node = entityOutputPorts.get(j);

                //if there are no other nodes bound to this output, skip it
                if (node.ConnectedToInputPorts.size() == 0)
                    continue;

                //record which entity is outputting
                CurrentOutputtingEntity = node.OwnerEntity;

                //update the value of what the port should emit, and then provide that result to inputs
                int numConnectedToOutputPorts = node.ConnectedToInputPorts.size();
                // The output function runs again for every connection, so with 3 linked inputs it
                // is called 3 times in one pulse.
                for (int k = 0; k < numConnectedToOutputPorts; k++)
                {
                    //run the OUTPUT function, then the INPUT function
                    Object dataSignal = node.OutputDataFunction.OutputDataFunction();
                    node.ConnectedToInputPorts.get(k).Reaction.InputPortActionFunction(dataSignal);
                }
            }
        }
    }

    /**
     * Removes the node from the list, then drops its inputs from other nodes' outputs and clears
     * its own outputs.
     */
    public void UnregisterSceneEntityNode(Entity releasingNode)
    {
        //get logsystem object
        LogSystem logSystem = VoidEngineCore.GetVoidCore().GetLogSystem();

        //log action
        if (LogSystem.Enabled)
            logSystem.Log(LogSystem.Channel.Debug, "DataPathwayCommunicationSystem", "Releasing entity node '" + releasingNode.GetName() + "' from the data pathway communication network...");

        //remove the node from the network
        entityNodeList.remove(releasingNode);

        //iterate through releasing entity input ports and remove them from other nodes' output ports
        int numReleasingNodeInputPorts = releasingNode.GetInputPorts().size();
        for (int i = 0; i < numReleasingNodeInputPorts; i++)
        {
            //get the input port
            InputDataPathwayPort releasingEntityInputPort = releasingNode.GetInputPorts().get(i);

            //remove input port from entity nodes output ports
            int numNodes = entityNodeList.size();
            for (int j = 0; j < numNodes; j++)
            {
                //get existing entity node
                Entity existingNode = entityNodeList.get(j);

                //look through its output ports
                int numExistingNodeOutputPorts = existingNode.GetOutputPorts().size();
                for (int k = 0; k < numExistingNodeOutputPorts; k++)
                {
                    OutputDataPathwayPort existingNodeOutputPort = existingNode.GetOutputPorts().get(k);

                    //look through that output ports connections
                    for (int l = 0; l < existingNodeOutputPort.ConnectedToInputPorts.size(); l++)
                    {
                        //get connected to input port
                        InputDataPathwayPort existingNodeConnectedToInputPort = existingNodeOutputPort.ConnectedToInputPorts.get(l);

                        //if it matches - remove it
                        if (existingNodeConnectedToInputPort == releasingEntityInputPort)
                            existingNodeOutputPort.ConnectedToInputPorts.remove(existingNodeConnectedToInputPort);
                    }
                }
            }
        }


        //iterate through releasing entity's output ports and remove all connectedinputports
        int numReleasingNodeOutputPorts = releasingNode.GetOutputPorts().size();
        for (int i = 0; i < numReleasingNodeOutputPorts; i++)
        {
            //get the output port
            OutputDataPathwayPort releasingEntityOutputPort = releasingNode.GetOutputPorts().get(i);

            //clear the connected input ports from the output port
            releasingEntityOutputPort.ConnectedToInputPorts.clear();
        }

        //enter in log system
        if (LogSystem.Enabled)
            logSystem.Log(LogSystem.Channel.Debug, "DataPathwayCommunicationSystem", "Entity node'" + releasingNode.GetName() + "' detached.");
    }

    /**
     * Unregisters from the front until empty; each call shrinks the list by one, so the loop ends.
     */
    public void ReleaseNodes()
    {
        //enter in log system
        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "DataPathwayCommunicationSystem", "Releasing all nodes.");

        while (entityNodeList.size() > 0)
            UnregisterSceneEntityNode(entityNodeList.get(0));
    }

    /**
     * Only "Boolean" (case-sensitive) is known; anything else is logged and returns -1.
     */
    public int SignalDataNameToId(String signalName)
    {
        int finalIndex;
        if (signalName.compareTo("Boolean") == 0)
            finalIndex = SIGNALDATA_BOOLEAN;
        else
        {
            //get logsystem to log error
            LogSystem logSystem = VoidEngineCore.GetVoidCore().GetLogSystem();
            logSystem.Log(LogSystem.Channel.Warning, "DataPathwayCommunicationSystem", "Singaldata " + signalName + "is not a valid signal data type, disposing pathway");

            //flag as failed
            finalIndex = -1;
        }

        return finalIndex;
    }
}
