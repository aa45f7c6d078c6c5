package com.zennerix.adscounter.rtb.common.control.plus;

import org.springframework.stereotype.Service;

/**
 * The plus queue of the summary CPA controls; the controls take it, and no code calls it yet.
 */
@Service
public class PlusQueueService {
}
