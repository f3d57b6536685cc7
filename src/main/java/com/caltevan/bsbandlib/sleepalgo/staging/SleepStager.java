/*
 * Turns a time-ordered stream of per-sample motion amounts into a list of SleepStateRecord
 * entries, using one of three threshold sets chosen by AlgoVersion. feedData is called once per
 * sample. It drops afternoon samples and passes quiet samples to processSample for no-wear
 * detection. Strong movement triggers updateState, which can cancel a recent sleep onset. It then
 * steps a phase machine held in currentPhase and appends the sample's record. Many steps rewrite
 * earlier records in place, so a record's phase is settled only after later samples; windowCounter
 * holds the index of the latest GOTO_SLEEP record, with 0 meaning none, and buildResults ends a
 * run by letting resetCounters mark a trailing WAKEUP.
 */
package com.caltevan.bsbandlib.sleepalgo.staging;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.sdk.BSSleepDataOld;
import com.caltevan.bsbandlib.sleepalgo.AlgoVersion;
import com.caltevan.bsbandlib.sleepalgo.CalendarFields;
import com.caltevan.bsbandlib.sleepalgo.SleepState;

import java.util.ArrayList;
import java.util.List;

public final class SleepStager extends SleepAlgorithmBase {
	private static SleepStager instance;
	/**
	 * Tag for the verbose lines written by finalizeSleep.
	 */
	private final String logTag = getClass().getSimpleName();

	/**
	 * Private so instances come only from create(); resetState runs here so sleepStates exists
	 * before the first feedData call.
	 */
	private SleepStager() {
		resetState();
	}

	/**
	 * Each call returns a new stager with its own list and counters.
	 */
	static SleepStager create() {
		return new SleepStager();
	}

	@Override
	protected void resetState() {
		if (sleepStates == null) {
			sleepStates = new ArrayList<>();
		} else {
			sleepStates.clear();
		}
		// Every run starts awake; idleCounter returns to 0 so the VCOMB_NEW_V001 path may again
		// place its single WAKEUP.
		currentPhase = SleepState.WAKE_S;
		sampleCount = 0;
		lightSleepCounter = 0;
		deepSleepCounter = 0;
		gotoSleepCounter = 0;
		wakeupCounter = 0;
		stateChangeCounter = 0;
		windowCounter = 0;
		motionCounter = 0;
		sleepStarted = false;
		idleCounter = 0;
	}

	/**
	 * Classifies one sample, appending usually one record and sometimes rewriting earlier ones.
	 * The three version branches share the same flow and differ only in thresholds and in how the
	 * sleep-onset and wake-up windows are rewritten.
	 */
	@Override
	void feedData(BSSleepDataOld sleepData, AlgoVersion version) {
		SleepStateRecord sleepStateInfoWrapper;
		SleepState sleepPhase;

		// Thresholds here: a quiet sample is at most 100, and 1000 or more counts as strong
		// movement.
		if (version == AlgoVersion.VCOMB_2_AIX) {
			final int hour = CalendarFields.getHourOfDay(sleepData.getmTime());
			// motionCounter keeps the hour of the latest accepted sample; resetCounters reads it
			// after the last sample.
			motionCounter = hour;

			// Samples from hour 13 to 18 leave no record and change no state.
			if (hour >= 13 && hour <= 18) {
				return;
			}

			// Set by handleEpoch in the early hours: each sample is NO_WEAR until one reaches
			// 1000. For example, 800 gives NO_WEAR, and 1200 gives WAKE_S and resumes normal
			// staging with the next sample.
			if (sleepStarted) {
				sleepPhase = sleepData.getmQuantityOfMotion() < 1000 ? SleepState.NO_WEAR : SleepState.WAKE_S;
				if (SleepState.WAKE_S == sleepPhase) {
					currentPhase = SleepState.WAKE_S;
					sleepStarted = false;
				}
				sleepStateInfoWrapper = new SleepStateRecord(sleepData.getmTime(), sleepPhase);
				sleepStates.add(sleepStateInfoWrapper);
				return;
			}

			// Shifts the three-slot history left so slot 2 holds the newest value; this branch
			// decides on the raw value, not the history.
			for(int i = 0;i < 2;i ++) {
				recentValues[i] = recentValues[i + 1];
			}
			recentValues[2] = sleepData.getmQuantityOfMotion();
			final int sum_ = sleepData.getmQuantityOfMotion();

			// A quiet sample extends the no-wear runs in processSample; anything above 100
			// restarts both runs.
			if (sum_ <= 100) {
				processSample(hour, sleepData, version);
			} else {
				lightSleepCounter = 0;
				deepSleepCounter = 0;
			}

			// Runs before the switch so a cancelled onset already has currentPhase back at WAKE_S
			// when this sample is staged.
			if (sum_ >= 1000) {
				updateState(hour, version);
			}
			switch (currentPhase) {
				case WAKE_S:
					// Between hours 6 and 19 inclusive, no sleep onset is looked for.
					if ((hour >= 6 && hour <= 19)) {
						sleepPhase = SleepState.WAKE_S;
					} else {
						// sampleCount counts samples since the candidate started; once onset is
						// confirmed it sets how many trailing records get rewritten.
						++sampleCount;
						if (sum_ < 1000) {
							sleepPhase = SleepState.WAKE_S;
							currentPhase = SleepState.GOTO_SLEEP_ENSURE;
							// gotoSleepCounter is the run of consecutive samples at or below 200;
							// a value from 201 to 999 keeps the candidate but restarts the run.
							if (sum_ <= 200) {
								++gotoSleepCounter;
							} else {
								gotoSleepCounter = 0;
							}
						} else {
							sampleCount = 0;
							sleepPhase = SleepState.WAKE_S;
						}
					}
					break;
				case LOW_SLEEP:
					// Strong movement ends sleep only between hours 6 and 18. At night it is
					// recorded as NIGHT_MOVE while the machine stays in LOW_SLEEP.
					if (sum_ >= 1000) {
						sampleCount = 0;
						if (hour > 5 && hour < 19) {
							sleepPhase = SleepState.WAKEUP;
							currentPhase = SleepState.WAKE_S;
						} else {
							sleepPhase = SleepState.NIGHT_MOVE;
						}
					} else {
						// Four consecutive samples under 200 (sampleCount above 3) move to
						// DEEP_SLEEP; a value from 200 to 999 restarts that count.
						if (sum_ < 200) {
							++sampleCount;
							if (sampleCount > 3) {
								sleepPhase = SleepState.DEEP_SLEEP;
								currentPhase = SleepState.DEEP_SLEEP;
							} else {
								sleepPhase = SleepState.LOW_SLEEP;
							}
						} else {
							sampleCount = 0;
							sleepPhase = SleepState.LOW_SLEEP;
						}
					}
					break;
				case DEEP_SLEEP:
					if (sum_ >= 1000) {
						sampleCount = 0;
						if (hour > 5 && hour < 19) {
							sleepPhase = SleepState.WAKEUP;
							currentPhase = SleepState.WAKE_S;
						} else {
							sleepPhase = SleepState.NIGHT_MOVE;
						}
					} else if (sum_ >= 200) {
						sampleCount = 0;
						sleepPhase = SleepState.LOW_SLEEP;
						currentPhase = SleepState.LOW_SLEEP;
					} else {
						sampleCount = 0;
						sleepPhase = SleepState.DEEP_SLEEP;
					}
					break;
				case NO_WEAR:
					// No-wear lasts while motion stays at or below 100; any higher sample returns
					// to awake.
					if (sum_ <= 100) {
						sleepPhase = SleepState.NO_WEAR;
					} else {
						sleepPhase = SleepState.WAKE_S;
						currentPhase = SleepState.WAKE_S;
					}
					break;
				case GOTO_SLEEP_ENSURE:
					if (sum_ < 1000) {
						++sampleCount;
						if (sum_ <= 200) {
							++gotoSleepCounter;
						} else {
							gotoSleepCounter = 0;
						}

						// Five consecutive quiet samples confirm the onset. The records of the
						// candidate stretch are relabelled, and the method returns early, so the
						// append after the switch is skipped for this sample.
						if (gotoSleepCounter >= 5) {
							sleepStateInfoWrapper = new SleepStateRecord(sleepData.getmTime(), SleepState.LOW_SLEEP);
							int startIndex;
							int windowLength;
							sleepStates.add(sleepStateInfoWrapper);
							// Targets the last sampleCount records, counting the one just added,
							// clipped to the list size.
							if (sleepStates.size() >= sampleCount) {
								startIndex = sleepStates.size() - sampleCount;
								windowLength = sampleCount;
							} else {
								startIndex = 0;
								windowLength = sleepStates.size();
							}

							int windowStartIndex;
							if (startIndex >= 0) {
								windowStartIndex = startIndex;
								windowLength = sampleCount;
							} else {
								windowStartIndex = 0;
								windowLength = startIndex;
							}

							// Example: 10 records before, sampleCount 6, gotoSleepCounter 5. After
							// the append the size is 11 and startIndex is 5. Indices 5 to 7 become
							// WAKE_S, 8 becomes GOTO_SLEEP with windowCounter 8, and 9 and 10
							// become LOW_SLEEP.
							if (windowLength > 0) {
								for (int i = 0; i < windowLength; ++i) {
									SleepStateRecord sleepStateRecord = sleepStates.get(windowStartIndex + i);
									if (i == 3) {
										sleepStateRecord.setSleepPhase(SleepState.GOTO_SLEEP);
										windowCounter = windowStartIndex + i;
									} else if (i < 3) {
										sleepStateRecord.setSleepPhase(SleepState.WAKE_S);
									} else {
										sleepStateRecord.setSleepPhase(SleepState.LOW_SLEEP);
									}
								}
							}

							// Continuing the example: the last 5 records start at 6, and with
							// windowCounter 8 the start moves to 9 and the length drops to 2, so 9
							// and 10 become DEEP_SLEEP.
							if (sleepStates.size() >= this.gotoSleepCounter) {
								startIndex = sleepStates.size() - gotoSleepCounter;
								windowLength = gotoSleepCounter;
							} else {
								startIndex = 0;
								windowLength = sleepStates.size();
							}
							// Keeps DEEP_SLEEP from overwriting the GOTO_SLEEP record or anything
							// before it.
							if (startIndex <= windowCounter) {
								windowLength -= windowCounter - startIndex + 1;
								startIndex = windowCounter + 1;
							}
							if (windowLength > 0) {
								for (int i = 0; i < windowLength; ++i) {
									SleepStateRecord sleepStateRecord = sleepStates.get(startIndex + i);
									sleepStateRecord.setSleepPhase(SleepState.DEEP_SLEEP);
								}
							}

							sampleCount = 0;
							currentPhase = SleepState.DEEP_SLEEP;
							return;
						}

						sleepPhase = SleepState.WAKE_S;
					} else {
						// Strong movement abandons the candidate and clears both counts.
						sampleCount = 0;
						gotoSleepCounter = 0;
						sleepPhase = SleepState.WAKE_S;
						currentPhase = SleepState.WAKE_S;
					}
					break;
				default:
					// Any other currentPhase yields a record whose phase is null.
					sleepPhase = null;
					break;
			}

			sleepStateInfoWrapper = new SleepStateRecord(sleepData.getmTime(), sleepPhase);
			sleepStates.add(sleepStateInfoWrapper);
			// Moves the wake mark two records back. With 20 records, index 17 becomes WAKEUP and
			// 18 and 19 become WAKE_S. stateChangeCounter stays 1, which blocks handleEpoch for
			// this version until updateState or handleEpoch clears it.
			if (sleepPhase == SleepState.WAKEUP) {
				stateChangeCounter = 1;

				int startIndex;
				int windowLength;
				if (sleepStates.size() >= 3) {
					startIndex = sleepStates.size() - 3;
					windowLength = 3;
				} else {
					startIndex = 0;
					windowLength = sleepStates.size();
				}

				int windowStartIndex;
				if (windowLength > 0) {
					for (int i = 0; i < windowLength; ++i) {
						windowStartIndex = startIndex + i;
						if (i != 0) {
							sleepStates.get(windowStartIndex).setSleepPhase(SleepState.WAKE_S);
						} else {
							sleepStates.get(windowStartIndex).setSleepPhase(SleepState.WAKEUP);
						}
					}
				}
			}
		}  else if (version == AlgoVersion.VCOMB_3_AIX) {
			final int hour = CalendarFields.getHourOfDay(sleepData.getmTime());
			motionCounter = hour;

			if (hour >= 13 && hour <= 18) {
				return;
			}

			if (sleepStarted) {
				sleepPhase = sleepData.getmQuantityOfMotion() < 2000 ? SleepState.NO_WEAR : SleepState.WAKE_S;
				if (SleepState.WAKE_S == sleepPhase) {
					currentPhase = SleepState.WAKE_S;
					sleepStarted = false;
				}
				sleepStateInfoWrapper = new SleepStateRecord(sleepData.getmTime(), sleepPhase);
				sleepStates.add(sleepStateInfoWrapper);
				return;
			}

			for(int i = 0;i < 2;i ++) {
				recentValues[i] = recentValues[i + 1];
			}
			recentValues[2] = sleepData.getmQuantityOfMotion();
			final int sum_ = sleepData.getmQuantityOfMotion();

			if (sum_ <= 128) {
				// Same no-wear counting as above, with the wider quiet limit of 128.
				processSample(hour, sleepData, version);
			} else {
				lightSleepCounter = 0;
				deepSleepCounter = 0;
			}

			if (sum_ >= 2000) {
				updateState(hour, version);
			}
			switch (currentPhase) {
				case WAKE_S:
					if ((hour >= 6 && hour <= 19)) {
						sleepPhase = SleepState.WAKE_S;
					} else {
						++sampleCount;
						if (sum_ < 500) {
							sleepPhase = SleepState.WAKE_S;
							currentPhase = SleepState.GOTO_SLEEP_ENSURE;
							if (sum_ <= 200) {
								++gotoSleepCounter;
							} else {
								gotoSleepCounter = 0;
							}
						} else {
							sampleCount = 0;
							sleepPhase = SleepState.WAKE_S;
						}
					}
					break;
				case LOW_SLEEP:
					if (sum_ >= 900) {
						sampleCount = 0;
						if (hour > 5 && hour < 19) {
							sleepPhase = SleepState.WAKEUP;
							currentPhase = SleepState.WAKE_S;
						} else {
							sleepPhase = SleepState.NIGHT_MOVE;
						}
					} else {
						if (sum_ < 200) {
							++sampleCount;
							if (sampleCount > 3) {
								sleepPhase = SleepState.DEEP_SLEEP;
								currentPhase = SleepState.DEEP_SLEEP;
							} else {
								sleepPhase = SleepState.LOW_SLEEP;
							}
						} else {
							sampleCount = 0;
							sleepPhase = SleepState.LOW_SLEEP;
						}
					}
					break;
				case DEEP_SLEEP:
					if (sum_ >= 900) {
						sampleCount = 0;
						if (hour > 5 && hour < 19) {
							sleepPhase = SleepState.WAKEUP;
							currentPhase = SleepState.WAKE_S;
						} else {
							sleepPhase = SleepState.NIGHT_MOVE;
						}
					} else if (sum_ >= 200) {
						sampleCount = 0;
						sleepPhase = SleepState.LOW_SLEEP;
						currentPhase = SleepState.LOW_SLEEP;
					} else {
						sampleCount = 0;
						sleepPhase = SleepState.DEEP_SLEEP;
					}
					break;
				case NO_WEAR:
					if (sum_ <= 128) {
						sleepPhase = SleepState.NO_WEAR;
					} else {
						sleepPhase = SleepState.WAKE_S;
						currentPhase = SleepState.WAKE_S;
					}
					break;
				case GOTO_SLEEP_ENSURE:
					if (sum_ < 500) {
						++sampleCount;
						if (sum_ <= 200) {
							++gotoSleepCounter;
						} else {
							gotoSleepCounter = 0;
						}

						// Same confirmation rule as the branch above, but the relabelled window
						// reaches one record further back.
						if (gotoSleepCounter >= 5) {
							sleepStateInfoWrapper = new SleepStateRecord(sleepData.getmTime(), SleepState.LOW_SLEEP);
							int startIndex;
							int windowLength;
							sleepStates.add(sleepStateInfoWrapper);
							if (sleepStates.size() >= sampleCount) {
								startIndex = sleepStates.size() - sampleCount;
								windowLength = sampleCount;
							} else {
								startIndex = 0;
								windowLength = sleepStates.size();
							}

							int windowStartIndex;
							// Example: 10 records before, sampleCount 6. After the append,
							// startIndex is 5, so indices 4 to 10 are rewritten: 4 becomes
							// GOTO_SLEEP with windowCounter 4, and 5 to 10 become LOW_SLEEP.
							if (startIndex >= 1) {
								windowStartIndex = startIndex - 1;
								windowLength++;
							} else {
								windowStartIndex = 0;
								windowLength = startIndex;
							}

							if (windowLength > 0) {
								for (int i = 0; i < windowLength; ++i) {
									SleepStateRecord sleepStateRecord = sleepStates.get(windowStartIndex + i);
									if (i == 0) {
										sleepStateRecord.setSleepPhase(SleepState.GOTO_SLEEP);
										windowCounter = windowStartIndex + i;
									} else {
										sleepStateRecord.setSleepPhase(SleepState.LOW_SLEEP);
									}
								}
							}

							// Not limited by windowCounter. With gotoSleepCounter 5 in the
							// example, indices 6 to 10 become DEEP_SLEEP, leaving 4 as GOTO_SLEEP
							// and 5 as LOW_SLEEP.
							if (sleepStates.size() >= gotoSleepCounter) {
								startIndex = sleepStates.size() - gotoSleepCounter;
								windowLength = gotoSleepCounter;
							} else {
								startIndex = 0;
								windowLength = sleepStates.size();
							}
							if (windowLength > 0) {
								for (int i = 0; i < windowLength; ++i) {
									SleepStateRecord sleepStateRecord = sleepStates.get(startIndex + i);
									sleepStateRecord.setSleepPhase(SleepState.DEEP_SLEEP);
								}
							}

							sampleCount = 0;
							currentPhase = SleepState.DEEP_SLEEP;
							return;
						}

						sleepPhase = SleepState.WAKE_S;
					} else {
						sampleCount = 0;
						gotoSleepCounter = 0;
						sleepPhase = SleepState.WAKE_S;
						currentPhase = SleepState.WAKE_S;
					}
					break;
				default:
					sleepPhase = null;
					break;
			}

			sleepStateInfoWrapper = new SleepStateRecord(sleepData.getmTime(), sleepPhase);
			sleepStates.add(sleepStateInfoWrapper);
			// The flag is raised here and consumed just below in the same call, which clears it
			// again.
			if (sleepPhase == SleepState.WAKEUP) {
				stateChangeCounter = 1;
			}

			if (stateChangeCounter == 1) {
				int startIndex;
				int windowLength;
				if (sleepStates.size() >= 3) {
					startIndex = sleepStates.size() - 3;
					windowLength = 3;
				} else {
					startIndex = 0;
					windowLength = sleepStates.size();
				}

				int windowStartIndex;
				if (windowLength > 0) {
					for (int i = 0; i < windowLength; ++i) {
						windowStartIndex = startIndex + i;
						if (i != 0) {
							sleepStates.get(windowStartIndex).setSleepPhase(SleepState.WAKE_S);
						} else {
							sleepStates.get(windowStartIndex).setSleepPhase(SleepState.WAKEUP);
						}
					}
				}
				stateChangeCounter = 0;
			}
		} else if (version == AlgoVersion.VCOMB_NEW_V001) {
			final int hour = CalendarFields.getHourOfDay(sleepData.getmTime());
			motionCounter = hour;

			if (hour >= 13 && hour <= 18) {
				return;
			}

			for(int i = 0;i < 2;i ++) {
				recentValues[i] = recentValues[i + 1];
			}
			recentValues[2] = sleepData.getmQuantityOfMotion();

			int quantityOfMotion = 0;
			for (int i_motion = 0; i_motion < 3 ; i_motion ++) {
				quantityOfMotion += recentValues[i_motion];
			}

			// Integer division truncates. For example, 30, 60 and 90 average to 60, and 10, 10 and
			// 11 give 10; the average is stored back into sleepData, so later reads of that object
			// see it.
			quantityOfMotion = quantityOfMotion / 3;
			sleepData.setmQuantityOfMotion(quantityOfMotion);

			if (sleepStarted) {
				// Leaves the no-wear hold only at an average of 360 or more.
				sleepPhase = sleepData.getmQuantityOfMotion() < 0x168 ? SleepState.NO_WEAR : SleepState.WAKE_S;
				if (SleepState.WAKE_S == sleepPhase) {
					currentPhase = SleepState.WAKE_S;
					sleepStarted = false;
				}
				sleepStateInfoWrapper = new SleepStateRecord(sleepData.getmTime(), sleepPhase);
				sleepStates.add(sleepStateInfoWrapper);
				return;
			}
			// Quiet here means an average of at most 25; updateState is triggered at 360.
			if (quantityOfMotion <= 0x19) {
				processSample(hour, sleepData, version);
			} else {
				lightSleepCounter = 0;
				deepSleepCounter = 0;
			}
			if (quantityOfMotion >= 0x168) {
				updateState(hour, version);
			}
			switch (currentPhase) {
				case WAKE_S:
					if ((hour >= 6 && hour <= 19)) {
						sleepPhase = SleepState.WAKE_S;
					} else {
						++sampleCount;
						if (quantityOfMotion < 0xb4) { //小于180
							sleepPhase = SleepState.WAKE_S;
							currentPhase = SleepState.GOTO_SLEEP_ENSURE;
							if (quantityOfMotion <= 0x19) {
								++gotoSleepCounter;
							} else {
								gotoSleepCounter = 0;
							}
						} else {
							sampleCount = 0;
							sleepPhase = SleepState.WAKE_S;
						}
					}
					break;
				case LOW_SLEEP:
					// Waking needs 200 or more. At night, 200 to 279 stays LOW_SLEEP and only 280
					// or more counts as NIGHT_MOVE.
					if (quantityOfMotion >= 0xc8) {
						sampleCount = 0;
						if (hour > 5 && hour < 19) {
							sleepPhase = SleepState.WAKEUP;
							currentPhase = SleepState.WAKE_S;
						} else {
							if (quantityOfMotion >= 0x118) {
								sleepPhase = SleepState.NIGHT_MOVE;
							} else {
								sleepPhase = SleepState.LOW_SLEEP;
							}
						}
					} else {
						// Deep sleep needs four consecutive averages strictly under 25; 25 to 199
						// restarts the count.
						if (quantityOfMotion < 0x19) {
							++sampleCount;
							if (sampleCount > 0x3) {
								sleepPhase = SleepState.DEEP_SLEEP;
								currentPhase = SleepState.DEEP_SLEEP;
							} else {
								sleepPhase = SleepState.LOW_SLEEP;
							}
						} else {
							sampleCount = 0;
							sleepPhase = SleepState.LOW_SLEEP;
						}
					}
					break;
				case DEEP_SLEEP:
					if (quantityOfMotion >= 0xc8) {
						sampleCount = 0;
						if (hour > 5 && hour < 19) {
							sleepPhase = SleepState.WAKEUP;
							currentPhase = SleepState.WAKE_S;
						} else {
							if (quantityOfMotion >= 0x118) {
								sleepPhase = SleepState.NIGHT_MOVE;
							} else {
								sleepPhase = SleepState.LOW_SLEEP;
							}
						}
					} else if (quantityOfMotion >= 0x19) {
						sampleCount = 0;
						sleepPhase = SleepState.LOW_SLEEP;
						currentPhase = SleepState.LOW_SLEEP;
					} else {
						sampleCount = 0;
						sleepPhase = SleepState.DEEP_SLEEP;
					}
					break;
				case NO_WEAR:
					// No-wear lasts while the average stays at or below 35.
					if (quantityOfMotion <= 0x23) {
						sleepPhase = SleepState.NO_WEAR;
					} else {
						sleepPhase = SleepState.WAKE_S;
						currentPhase = SleepState.WAKE_S;
					}
					break;
				case GOTO_SLEEP_ENSURE:
					if (quantityOfMotion < 0xb4) {
						++sampleCount;
						if (quantityOfMotion <= 0x19) {
							++gotoSleepCounter;
						} else {
							gotoSleepCounter = 0;
						}

						// Three consecutive averages of at most 25 confirm the onset.
						if (gotoSleepCounter >= 0x3) {
							sleepStateInfoWrapper = new SleepStateRecord(sleepData.getmTime(), SleepState.LOW_SLEEP);
							int startIndex;
							int windowLength;
							sleepStates.add(sleepStateInfoWrapper);
							if (sleepStates.size() >= sampleCount) {
								startIndex = sleepStates.size() - sampleCount;
								windowLength = sampleCount;
							} else {
								startIndex = 0;
								windowLength = sleepStates.size();
							}

							int windowStartIndex;
							// Example: 10 records before, sampleCount 4. After the append,
							// startIndex is 7, so indices 6 to 10 are rewritten: 6 becomes WAKE_S,
							// 7 becomes GOTO_SLEEP with windowCounter 7, and 8 to 10 become
							// LOW_SLEEP.
							if (startIndex >= 0x1) {
								windowStartIndex = startIndex - 1;
								windowLength++;
							} else {
								windowStartIndex = 0;
								windowLength = sampleCount;
							}

							if (windowLength > 0) {
								for (int i = 0; i < windowLength; ++i) {
									SleepStateRecord sleepStateRecord = sleepStates.get(windowStartIndex + i);
									if (i == 0) {
										sleepStateRecord.setSleepPhase(SleepState.WAKE_S);
									} else if (i == 1) {
										sleepStateRecord.setSleepPhase(SleepState.GOTO_SLEEP);
										windowCounter = windowStartIndex + i;
									} else {
										sleepStateRecord.setSleepPhase(SleepState.LOW_SLEEP);
									}
								}
							}

							// Skips the oldest of the last gotoSleepCounter records. With 11
							// records and gotoSleepCounter 3, only 9 and 10 become DEEP_SLEEP,
							// leaving 8 as LOW_SLEEP.
							int endIndex = 0x1;
							if (sleepStates.size() >= gotoSleepCounter) {
								startIndex = sleepStates.size() - gotoSleepCounter + endIndex;
								windowLength = gotoSleepCounter - endIndex;
							} else {
								startIndex = endIndex;
								windowLength = sleepStates.size() - endIndex;
							}
							if (windowLength > 0) {
								for (int i = 0; i < windowLength; ++i) {
									SleepStateRecord sleepStateRecord = sleepStates.get(startIndex + i);
									sleepStateRecord.setSleepPhase(SleepState.DEEP_SLEEP);
								}
							}

							sampleCount = 0;
							currentPhase = SleepState.DEEP_SLEEP;
							return;
						}

						sleepPhase = SleepState.WAKE_S;
					} else {
						sampleCount = 0;
						gotoSleepCounter = 0;
						sleepPhase = SleepState.WAKE_S;
						currentPhase = SleepState.WAKE_S;
					}
					break;
				default:
					sleepPhase = null;
					break;
			}

			sleepStateInfoWrapper = new SleepStateRecord(sleepData.getmTime(), sleepPhase);
			sleepStates.add(sleepStateInfoWrapper);
			if (sleepPhase == SleepState.WAKEUP) {
				stateChangeCounter = 1;
			}

			if (stateChangeCounter == 1) {

				// count the NIGHT_MOVE records directly before the latest one
				int endIndex = 0x0;
				int windowLength = 0;
				// i steps back from the second-to-last record and stops at the first
				// non-NIGHT_MOVE record or the list start.
				for (int i = sleepStates.size() - 2 - endIndex; i >= 0 && sleepStates.get(i).getSleepPhase() == SleepState.NIGHT_MOVE; i = (sleepStates.size() - 2 - windowLength)) {
					++windowLength;
				}

				int startIndex;
				// Example: 20 records with NIGHT_MOVE at 17 and 18 gives a count of 2. startIndex
				// is 20 − 5 − 1 = 14, and the loop below covers count + 4 records, indices 14 to
				// 19.
				if (sleepStates.size() > windowLength + 0x3) {
					startIndex = sleepStates.size() - (windowLength + 0x3) - 0x1;
					windowLength = windowLength + 0x3;
				} else {
					startIndex = 0;
					windowLength = sleepStates.size();
				}

				if (windowLength > 0) {
					for (int i = 0; i < windowLength + 0x1; ++i) {
						int windowStartIndex = startIndex + i;
						if (i != 0) {
							sleepStates.get(windowStartIndex).setSleepPhase(SleepState.WAKE_S);
						} else {
							// only the first wake-up is kept as WAKEUP
							if (idleCounter == 0) {
								sleepStates.get(windowStartIndex).setSleepPhase(SleepState.WAKEUP);
								idleCounter = 1;
							} else {
								sleepStates.get(windowStartIndex).setSleepPhase(SleepState.WAKE_S);
							}
						}
					}
				}

				stateChangeCounter = 0;

				int startFix = 0;
				int endFix = 0;

				// startFix ends as the last GOTO_SLEEP before the first WAKEUP; with no WAKEUP,
				// endFix stays 0 and nothing is relabelled.
				for (int i = 0; i < sleepStates.size(); i++) {
					SleepStateRecord record = sleepStates.get(i);
					if (record.getSleepPhase() == SleepState.GOTO_SLEEP) {
						startFix = i;
					} else if (record.getSleepPhase() == SleepState.WAKEUP) {
						endFix = i;
						break;
					}
				}

				// a sleep of at most value_edge records between the last GOTO_SLEEP and the first WAKEUP is marked as awake
				int value_edge = 0x0c;
				// Example: GOTO_SLEEP at 5 and WAKEUP at 14 differ by 9, at most 12, so indices 5
				// to 14 become WAKE_S.
				if (endFix > startFix && (endFix - startFix) <= value_edge) {
					for (int j = 0; j < endFix - startFix + 1; ++j) {
						sleepStates.get(j + startFix).setSleepPhase(SleepState.WAKE_S);
					}
				}
			}
		}
	}

	/**
	 * Must come after the last feedData call. resetCounters may relabel the final record first,
	 * and the returned list is the same object later calls keep editing or clearing.
	 */
	@Override
	List<SleepStateRecord> buildResults(AlgoVersion version) {
		resetCounters(version);
		return sleepStates;
	}

	@Override
	String getAlgoName(AlgoVersion version) {
		return version.getVersionName();
	}

	/**
	 * Only writes verbose log lines, the version name and a fixed list of change notes; no state
	 * changes.
	 */
	@Override
	void finalizeSleep(AlgoVersion version) {
		LogUtil.verbose(logTag, "版本号：" + getAlgoName(version));
		LogUtil.verbose(logTag, "修改纪录：");
		LogUtil.verbose(logTag, "1、增加未佩戴手环的判断规则， 引入更严格的判断机制， 与之前的判断机制并列使用；");
		LogUtil.verbose(logTag, "2、增加检测到进入睡眠， 检测不到起床的处理机制；");
		LogUtil.verbose(logTag, "3、早起判断如果有未带手环， 之前未带手环起始点判定为起床");
	}

	/**
	 * Called by feedData on strong movement. It cancels a recorded onset by relabelling everything
	 * from windowCounter to the end as WAKE_S and resetting the machine to awake.
	 */
	@Override
	protected void updateState(int hour, AlgoVersion version) {
		if (version == AlgoVersion.VCOMB_2_AIX) {
			// windowCounter 0 means no onset, so an onset at index 0 is treated as none.
			if (windowCounter != 0) {
				// In the evening, from hour 19, the onset is always cancelled.
				if (hour >= 19 && hour <= 24) {
					int windowLength = sleepStates.size() - windowCounter;
					for (int i = 0; i < windowLength; ++i) {
						SleepStateRecord sleepStateRecord;
						sleepStateRecord = sleepStates.get(windowCounter + i);
						sleepStateRecord.setSleepPhase(SleepState.WAKE_S);
					}

					currentPhase = SleepState.WAKE_S;
					sampleCount = 0;
					gotoSleepCounter = 0;
					wakeupCounter = 0;
					stateChangeCounter = 0;
					windowCounter = 0;
				} else if (hour >= 0 && hour <= 1) {
					int windowLength = sleepStates.size() - windowCounter;
					if (windowLength <= 36) {
						for (int i = 0; i < windowLength; ++i) {
							SleepStateRecord sleepStateRecord;
							sleepStateRecord = sleepStates.get(windowCounter + i);
							sleepStateRecord.setSleepPhase(SleepState.WAKE_S);
						}

						currentPhase = SleepState.WAKE_S;
						sampleCount = 0;
						gotoSleepCounter = 0;
						wakeupCounter = 0;
						stateChangeCounter = 0;
						windowCounter = 0;
					}
				}
			}
		}	else if (version == AlgoVersion.VCOMB_3_AIX) {
			if (windowCounter != 0) {
				if (hour >= 19 && hour <= 24) {
					int windowLength = sleepStates.size() - windowCounter;
					for (int i = 0; i < windowLength; ++i) {
						SleepStateRecord sleepStateRecord;
						sleepStateRecord = sleepStates.get(windowCounter + i);
						sleepStateRecord.setSleepPhase(SleepState.WAKE_S);
					}

					currentPhase = SleepState.WAKE_S;
					sampleCount = 0;
					gotoSleepCounter = 0;
					wakeupCounter = 0;
					stateChangeCounter = 0;
					windowCounter = 0;
				} else if (hour >= 0 && hour <= 1) {
					int windowLength = sleepStates.size() - windowCounter;
					if (windowLength <= 36) {
						for (int i = 0; i < windowLength; ++i) {
							SleepStateRecord sleepStateRecord;
							sleepStateRecord = sleepStates.get(windowCounter + i);
							sleepStateRecord.setSleepPhase(SleepState.WAKE_S);
						}

						currentPhase = SleepState.WAKE_S;
						sampleCount = 0;
						gotoSleepCounter = 0;
						wakeupCounter = 0;
						stateChangeCounter = 0;
						windowCounter = 0;
					}
				}
			}
		} else if (version == AlgoVersion.VCOMB_NEW_V001) {
			if (windowCounter != 0) {
				if (hour >= 19 && hour <= 24) {
					int windowLength = sleepStates.size() - windowCounter;
					for (int i = 0; i < windowLength; ++i) {
						SleepStateRecord sleepStateRecord;
						sleepStateRecord = sleepStates.get(windowCounter + i);
						sleepStateRecord.setSleepPhase(SleepState.WAKE_S);
					}

					currentPhase = SleepState.WAKE_S;
					sampleCount = 0;
					gotoSleepCounter = 0;
					wakeupCounter = 0;
					stateChangeCounter = 0;
					windowCounter = 0;
				} else if (hour >= 0 && hour <= 0) {
					int windowLength = sleepStates.size() - windowCounter;
					if (windowLength <= 54) {
						for (int i = 0; i < windowLength; ++i) {
							SleepStateRecord sleepStateRecord;
							sleepStateRecord = sleepStates.get(windowCounter + i);
							sleepStateRecord.setSleepPhase(SleepState.WAKE_S);
						}

						currentPhase = SleepState.WAKE_S;
						sampleCount = 0;
						gotoSleepCounter = 0;
						wakeupCounter = 0;
						stateChangeCounter = 0;
						windowCounter = 0;
					}
				}
			}
		}
	}

	/**
	 * Called by processSample when a no-wear run is detected. It relabels everything from the
	 * onset onward as NO_WEAR and moves the machine to NO_WEAR.
	 */
	@Override
	public void handleEpoch(int hour, AlgoVersion version) {
		if (version == AlgoVersion.VCOMB_2_AIX) {
			// In this version nothing happens while a WAKEUP mark has left stateChangeCounter at
			// 1.
			if (windowCounter != 0 && stateChangeCounter == 0) {
				int windowLength = sleepStates.size() - windowCounter;
				for (int i = 0; i < windowLength; ++i) {
					SleepStateRecord sleepStateRecord;
					sleepStateRecord = sleepStates.get(windowCounter + i);
					sleepStateRecord.setSleepPhase(SleepState.NO_WEAR);
				}

				currentPhase = SleepState.NO_WEAR;
				sampleCount = 0;
				gotoSleepCounter = 0;
				wakeupCounter = 0;
				stateChangeCounter = 0;
				windowCounter = 0;

				// In the early hours, sleepStarted makes feedData hold each later sample at
				// NO_WEAR until strong movement.
				if (hour <= 5) {
					sleepStarted = true;
				}
			}
		} else if (version == AlgoVersion.VCOMB_3_AIX) {
			if (windowCounter != 0) {
				int windowLength = sleepStates.size() - windowCounter;
				for (int i = 0; i < windowLength; ++i) {
					SleepStateRecord sleepStateRecord;
					sleepStateRecord = sleepStates.get(windowCounter + i);
					sleepStateRecord.setSleepPhase(SleepState.NO_WEAR);
				}

				currentPhase = SleepState.NO_WEAR;
				sampleCount = 0;
				gotoSleepCounter = 0;
				wakeupCounter = 0;
				stateChangeCounter = 0;
				windowCounter = 0;

				if (hour <= 5) {
					sleepStarted = true;
				}
			}
		} else if (version == AlgoVersion.VCOMB_NEW_V001) {
			// Hours 6 to 12 are left untouched here, so the onset survives and processSample can
			// place a WAKEUP on the record before the no-wear window.
			if ((hour >= 6 && hour <= 12)) {
				;
			} else {
				if (windowCounter != 0) {
					int windowLength = sleepStates.size() - windowCounter;
					for (int i = 0; i < windowLength; ++i) {
						SleepStateRecord sleepStateRecord;
						sleepStateRecord = sleepStates.get(windowCounter + i);
						sleepStateRecord.setSleepPhase(SleepState.NO_WEAR);
					}

					currentPhase = SleepState.NO_WEAR;
					sampleCount = 0;
					gotoSleepCounter = 0;
					wakeupCounter = 0;
					stateChangeCounter = 0;
					windowCounter = 0;

					// This version sets the hold only for hours 2 to 5.
					if (hour >= 2 && hour <= 5) {
						sleepStarted = true;
					}
				}
			}
		}
	}

	/**
	 * Counts runs of quiet samples. lightSleepCounter counts consecutive calls, because feedData
	 * clears it on any louder sample, and deepSleepCounter counts consecutive very still ones.
	 * When a run is long enough, the run is relabelled NO_WEAR.
	 */
	@Override
	protected void processSample(int hour, BSSleepDataOld sleepData, AlgoVersion version) {
		SleepStateRecord sleepStateInfoWrapper;
		int startIndex;
		int windowLength;
		if (version == AlgoVersion.VCOMB_2_AIX) {
			if (sleepData.getmQuantityOfMotion() <= 10) {
				++deepSleepCounter;
			} else {
				deepSleepCounter = 0;
			}
			++lightSleepCounter;

			// Fires after 27 quiet samples or 12 consecutive samples of at most 10; handleEpoch
			// runs first so the onset stretch is relabelled before the window below.
			if (lightSleepCounter >= 27 || deepSleepCounter >= 12) {
				handleEpoch(hour, version);
				sleepStateInfoWrapper = new SleepStateRecord(sleepData.getmTime(), SleepState.NO_WEAR);
				int windowStartIndex;
				int leadLength;
				// feedData still appends its own record for this same sample after this returns.
				sleepStates.add(sleepStateInfoWrapper);
				// The window is the last lightSleepCounter records, counting the one just added.
				if (sleepStates.size() >= lightSleepCounter) {
					startIndex = sleepStates.size() - lightSleepCounter;
					windowLength = lightSleepCounter;
				} else {
					startIndex = 0;
					windowLength = sleepStates.size();
				}

				if (startIndex >= 0) {
					windowStartIndex = startIndex;
					leadLength = 0;
				} else {
					leadLength = startIndex;
					windowStartIndex = 0;
				}

				if (leadLength > 0) {
					for (int i = 0; i < leadLength; ++i) {
						sleepStateInfoWrapper = sleepStates.get(windowStartIndex + i);
						if (sleepStateInfoWrapper.getSleepPhase() != SleepState.NO_WEAR) {
							sleepStateInfoWrapper.setSleepPhase(SleepState.WAKE_S);
						}
					}
				}

				for (int i = 0; i < windowLength; ++i) {
					sleepStateInfoWrapper = sleepStates.get(startIndex + i);
					sleepStateInfoWrapper.setSleepPhase(SleepState.NO_WEAR);
				}

				currentPhase = SleepState.NO_WEAR;
				lightSleepCounter = 0;
				deepSleepCounter = 0;
				return;
			}
		} else if (version == AlgoVersion.VCOMB_3_AIX) {
			if (sleepData.getmQuantityOfMotion() <= 10) {
				++deepSleepCounter;
			} else {
				deepSleepCounter = 0;
			}
			++lightSleepCounter;

			// This version fires after 5 consecutive samples of at most 10.
			if (lightSleepCounter >= 27 || deepSleepCounter >= 5) {
				handleEpoch(hour, version);
				sleepStateInfoWrapper = new SleepStateRecord(sleepData.getmTime(), SleepState.NO_WEAR);
				int windowStartIndex;
				int leadLength = 1;
				sleepStates.add(sleepStateInfoWrapper);
				if (sleepStates.size() >= lightSleepCounter) {
					startIndex = sleepStates.size() - lightSleepCounter;
					windowLength = lightSleepCounter;
				} else {
					startIndex = 0;
					windowLength = sleepStates.size();
				}

				// Example: 40 records before and lightSleepCounter 27. After the append,
				// startIndex is 14. Index 13 becomes WAKE_S unless it is already NO_WEAR, and 14
				// to 40 become NO_WEAR.
				if (startIndex >= 1) {
					windowStartIndex = startIndex - 1;
				} else {
					leadLength = startIndex;
					windowStartIndex = 0;
				}

				if (leadLength > 0) {
					for (int i = 0; i < leadLength; ++i) {
						sleepStateInfoWrapper = sleepStates.get(windowStartIndex + i);
						if (sleepStateInfoWrapper.getSleepPhase() != SleepState.NO_WEAR) {
							sleepStateInfoWrapper.setSleepPhase(SleepState.WAKE_S);
						}
					}
				}

				for (int i = 0; i < windowLength; ++i) {
					sleepStateInfoWrapper = sleepStates.get(startIndex + i);
					sleepStateInfoWrapper.setSleepPhase(SleepState.NO_WEAR);
				}

				currentPhase = SleepState.NO_WEAR;
				lightSleepCounter = 0;
				deepSleepCounter = 0;
				return;
			}
		} else if (version == AlgoVersion.VCOMB_NEW_V001) {
			if (sleepData.getmQuantityOfMotion() <= 0x20) {
				deepSleepCounter++;
			} else {
				deepSleepCounter = 0;
			}
			lightSleepCounter++;
			// Fires after 45 quiet averages, at most 25 each, or 100 consecutive averages of at
			// most 32.
			if (lightSleepCounter >= 0x2d || deepSleepCounter >= 0x64) {
				handleEpoch(hour, version);
				sleepStateInfoWrapper = new SleepStateRecord(sleepData.getmTime(), SleepState.NO_WEAR);
				int windowStartIndex;
				int leadLength;
				sleepStates.add(sleepStateInfoWrapper);
				if (sleepStates.size() >= lightSleepCounter) {
					startIndex = sleepStates.size() - lightSleepCounter;
					windowLength = lightSleepCounter;
				} else {
					startIndex = 0;
					windowLength = sleepStates.size();
				}

				if (startIndex >= 0x1) {
					windowStartIndex = startIndex - 0x1;
					leadLength = 0x1;
				} else {
					windowStartIndex = 0;
					leadLength = startIndex;
				}
				if (leadLength > 0) {
					// In the morning, the record just before the no-wear window becomes WAKEUP,
					// but only if an onset exists, that record is not WAKE_S, and no WAKEUP was
					// placed yet.
					if (hour >= 6 && hour <= 12) {
						sleepStateInfoWrapper = sleepStates.get(windowStartIndex);
						if (windowCounter != 0 && sleepStateInfoWrapper.getSleepPhase() != SleepState.WAKE_S && idleCounter == 0) {
							sleepStateInfoWrapper.setSleepPhase(SleepState.WAKEUP);
							idleCounter = 0x1;
						}
					} else {
						for (int i = 0; i < leadLength; i++) {
							sleepStateInfoWrapper = sleepStates.get(i + windowStartIndex);
							if (sleepStateInfoWrapper.getSleepPhase() != SleepState.NO_WEAR) {
								sleepStateInfoWrapper.setSleepPhase(SleepState.WAKE_S);
							}
						}
					}
				}
				for (int i = 0; i < windowLength; i++) {
					sleepStateInfoWrapper = sleepStates.get(i + startIndex);
					sleepStateInfoWrapper.setSleepPhase(SleepState.NO_WEAR);
				}
				currentPhase = SleepState.NO_WEAR;
				lightSleepCounter = 0;
				deepSleepCounter = 0;
			}
		}
	}

	/**
	 * Runs from buildResults. If the data ended while asleep, with an onset recorded, the last
	 * sample at or before hour 12 and the machine in a sleep phase, the final record becomes
	 * WAKEUP.
	 */
	@Override
	protected void resetCounters(AlgoVersion version) {
		if (version == AlgoVersion.VCOMB_2_AIX) {
			if (windowCounter != 0 &&
					motionCounter <= 12 &&
					this.currentPhase != SleepState.WAKE_S &&
					this.currentPhase != SleepState.NO_WEAR &&
					this.currentPhase != SleepState.WAKEUP) {
				SleepStateRecord sleepStateRecord = sleepStates.get(sleepStates.size() - 1);
				sleepStateRecord.setSleepPhase(SleepState.WAKEUP);
			}
		} else if (version == AlgoVersion.VCOMB_3_AIX) {
			if (windowCounter != 0 &&
					motionCounter <= 12 &&
					this.currentPhase != SleepState.WAKE_S &&
					this.currentPhase != SleepState.NO_WEAR &&
					this.currentPhase != SleepState.WAKEUP) {
				SleepStateRecord sleepStateRecord = sleepStates.get(sleepStates.size() - 1);
				sleepStateRecord.setSleepPhase(SleepState.WAKEUP);
			}
		} else if (version == AlgoVersion.VCOMB_NEW_V001) {
			if (windowCounter != 0
					&& motionCounter <= 12
					&& currentPhase != SleepState.WAKE_S
					&& currentPhase != SleepState.NO_WEAR
					&& currentPhase != SleepState.WAKEUP
					) {
				SleepStateRecord sleepStateRecord = sleepStates.get(sleepStates.size() - 1);

				// This version places the trailing WAKEUP only if none was placed earlier in the
				// run.
				if (idleCounter == 0) {
					sleepStateRecord.setSleepPhase(SleepState.WAKEUP);
					idleCounter = 0x1;
				}
			}
		}
	}
}
