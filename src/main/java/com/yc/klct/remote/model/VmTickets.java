/*
 * Ticket exchange data: a user rate, an exchange flag and the offered ticket list.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

import java.util.List;

public class VmTickets extends BaseVm {
    public long userRate;
    public boolean isExchange;
    public List<VmTicket> ticketList;

    /**
     * One exchange option: a ticket id and int counts for tickets, rate and gold.
     */
    public static class VmTicket extends BaseVm{
        public String ticketId;
        public int ticketNum;
        public int rateNum;
        public int goldNum;
    }

}
