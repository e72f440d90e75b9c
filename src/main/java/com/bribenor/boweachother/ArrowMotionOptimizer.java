/*
 * Replays one arrow's flight on the client arena from path points that HostReceiver collects in
 * pathsContainer under this arrow's ID. It polls that list and posts each point to the main looper
 * as an arrowTravel call. A point whose first element is 0 ends the path: the list is cleared, the
 * arrow is removed and the loop exits.
 */
package com.bribenor.boweachother;

import android.os.Handler;
import android.os.Looper;

public class ArrowMotionOptimizer implements Runnable{

    BTSlaveArena slaveArena;
    HostReceiver receiver;
    int ID;

    /**
     * Index of the next point to replay in this arrow's path list.
     */
    int pointer;

    Handler handler = new Handler(Looper.getMainLooper());
    ArrowMotionOptimizer(BTSlaveArena slaveArena, HostReceiver receiver, int ID){

        this.slaveArena = slaveArena;
        this.receiver = receiver;
        this.ID = ID;
        pointer = 0;

    }

    @Override
    public void run() {
        while(true) {
            //wait until the next path point has arrived
            if(pointer < receiver.pathsContainer.get(ID).size()) {
                //a zero flag marks the end of the path
                int[] tempData = receiver.pathsContainer.get(ID).get(pointer);
                // Elements 1 to 4 of each point are passed unchanged to arrowTravel.
                if (tempData[0] != 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            slaveArena.arrowTravel(tempData[1], tempData[2], tempData[3], tempData[4]);
                        }
                    });
                    pointer++;
                    try {
                        // Points are replayed about 15 ms apart.
                        Thread.sleep(15);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    //end extra thread
                    receiver.pathsContainer.get(ID).clear();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            slaveArena.removeArrow(ID);
                        }
                    });
                    break;
                }
            }else{
                // No new point has arrived yet, so the list is polled again every 5 ms.
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
