/*
 * Drives a connected lock through multi-step command sequences and reports each outcome as a
 * ResultBean holding a ret flag and a msg of "success" or "code:" followed by a command number and
 * result code. The command methods check the connected flag, then create short-lived command
 * objects in a fixed order, and most stop at the first step whose result code is not 1. The
 * singleton caches the user and admin session keys obtained by handshake, and the hardware serial,
 * across calls until clearSession resets them. Exceptions in a step are caught and their message
 * becomes msg.
 */
package com.ralnodor.lockinterface.b;

import cc.makepower.blesdk.bean.BleInfoEntity;
import cc.makepower.blesdk.bean.Door;
import cc.makepower.blesdk.bean.DoorSensor;
import cc.makepower.blesdk.bean.LockStateEntity;
import cc.makepower.blesdk.bean.LogEntity;
import cc.makepower.blesdk.bean.LogType;
import cc.makepower.blesdk.bean.ResultBean;
import cc.makepower.blesdk.bean.SpringBolt;

import com.ralnodor.lockinterface.bean.Grant;
import com.ralnodor.lockinterface.bean.ResultLogHolder;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class LockCommands {

	/**
	 * Created eagerly, so getInstance always returns this one object and all callers share its
	 * cached keys.
	 */
	private static LockCommands instance = new LockCommands();
	/** Default encryption key */
	private String key="YOUR_DEFAULT_KEY";
	/** user key */
	private byte[] userKey;
	/** administrator key */
	private byte[] adminKey;
	/**
	 * Eight-byte hardware serial, filled by readDevHid or on demand by grantAccess and passed to
	 * the register command; clearSession resets it to null.
	 */
	private byte[] devHid =null;

	private LockCommands(){}

	public static LockCommands getInstance(){
		return instance;
	}

	/** Read internal serial number
	 * @param connected Whether connected
	 */
	public static ResultBean readPtHid(boolean connected){
		// The static readers use no cached session state; ret stays false unless the query returns
		// result code 1.
		ResultBean result = new ResultBean();
		result.setRet(false);
		if(connected){
			PtInfoCommand command = new PtInfoCommand();
			ResultModel m = command.queryPtInfo();
			if(m.getResultCode()==1){
				result.setRet(true);
				result.setMsg("success");
				result.setObj(String.valueOf(m.getPtHid()));
			}else{
				// String concatenation of the command number and the result code, so result code 3
				// gives "code:583".
				result.setMsg("code:58"+m.getResultCode());
			}
		}else{
			result.setMsg("code:10004");
		}
		return result;
	}

	/**  Read Hardware serial number
	 * @param connected Whether connected
	 */
	public final ResultBean readDevHid(boolean connected){
		ResultBean result = new ResultBean();
		result.setRet(false);
		try{
			if(connected){
				InfoCommand command = new InfoCommand();
				ResultModel m = command.queryInfo();
				if(m.getResultCode()==1){
					result.setRet(true);
					result.setMsg("success");
					// Caches the serial for grantAccess, which skips its own info query when
					// devHid is already set.
					devHid = Utils.longTobytes(m.getDevHid(), 8);
					result.setObj(Utils.byte2HexStr(devHid));
				}else{
					result.setMsg("code:56"+m.getResultCode());
				}
			}else{
				result.setMsg("code:10004");
			}
		}catch(Exception ex){
			result.setMsg(ex.getMessage());
		}
		return result;
	}

	/** Read device information
	 * @param connected Whether connected
	 * @param type 1 reads via the pt info command (58), anything else via the info command (56)
	 */
	public static ResultBean readBleInfo(boolean connected,int type){
		ResultBean result = new ResultBean();
		result.setRet(false);
		try{
			if(connected){
				ResultModel m =null;
				if(type==1){
					m = new PtInfoCommand().queryPtInfo();
				}else{
					m = new InfoCommand().queryInfo();
				}
				if(m.getResultCode()==1){
					result.setRet(true);
					result.setMsg("success");
					BleInfoEntity info = new BleInfoEntity();
					info.setBatteryPower(m.getElec());
					info.setClock(Utils.parseDate(m.getTime()));
					// Versions are taken as two bytes and shown as hex.
					info.setFirmwareVersion(Utils.byte2HexStr(Utils.toByteArray(m.getSoftVer(), 2)));
					info.setHardwareVersion(Utils.byte2HexStr(Utils.toByteArray(m.getHardver(), 2)));
					info.setValidityPeriod(m.getVaildTime());
					result.setObj(info);
				}else{
					// Prefixes the failing result code with the model's own command code rather
					// than a fixed number.
					result.setMsg("code:"+m.getCmd()+m.getResultCode());
				}
			}else{
				result.setMsg("code:10004");
			}
		}catch(Exception ex){
			result.setMsg(ex.getMessage());
		}
		return result;
	}

	/** read LockStat
	 * @param connected Whether connected
	 */
	public static ResultBean readLockState(boolean connected){
		ResultBean result = new ResultBean();
		result.setRet(false);
		try{
			if(connected){
				PtInfoCommand command = new PtInfoCommand();
				ResultModel m = command.queryPtInfo();
				if(m.getResultCode()==1){
					// For s = 0x21 the shift gives h = 2 and the mask gives c = 1, which maps to
					// bolt POPUP, sensor OFF and door BREAKLOCK.
					int s = m.getDoorLockState();
					int h = (s & 0xf0) >> 4;// spring bolt state
					int c = s & 0x0f;// door sensor state
					LockStateEntity lockState = new LockStateEntity();
					// Values other than 0, 1 and 2 match no case and leave the sensor or bolt
					// state unset.
					switch (c) {
					case 0:
						lockState.setDoorSensorStat(DoorSensor.UNKNOWN);
						break;
					case 1:
						lockState.setDoorSensorStat(DoorSensor.OFF);
						break;
					case 2:
						lockState.setDoorSensorStat(DoorSensor.ON);
						break;
					}
					switch (h) {
					case 0:
						lockState.setSpringBoltStat(SpringBolt.UNKNOWN);
						break;
					case 1:
						lockState.setSpringBoltStat(SpringBolt.RETRACTION);
						break;
					case 2:
						lockState.setSpringBoltStat(SpringBolt.POPUP);
						break;
					}
					if (c == 0x1 && h == 0x2) {
						lockState.setDoorStat(Door.BREAKLOCK);
					}
					if (c == 0x1 && h == 0x1) {
						lockState.setDoorStat(Door.OPEN);
					}
					if (c == 0x2 && h == 0x2) {
						lockState.setDoorStat(Door.CLOSE);
					}
					if (c == 0x2 && h == 0x1) {
						lockState.setDoorStat(Door.UNLOCK);
					}
					// Checked last, so it overrides any door state set above; when neither nibble
					// is 0 and no pair matched, such as c = 3, the door state stays unset.
					if (c == 0 || h == 0) {//	Unknown State
						lockState.setDoorStat(Door.SPARE);
					}
					result.setRet(true);
					result.setMsg("success");
					result.setObj(lockState);
				}else{
					result.setMsg("code:58"+m.getResultCode());
				}
			}else{
				result.setMsg("code:10004");
			}
		}catch(Exception ex){
			result.setMsg(ex.getMessage());
		}
		return result;
	}

	/**  Sync Time
	 * @param connected Whether connected
	 * @param type 1 uses the administrator key, anything else the user key
	 * @param keyOrPt
	 *            User password, used when type is not 1
	 * @param devKey
	 *            Administrator password, used when type is 1
	 */
	public final ResultBean syncLockTime(boolean connected,int type,String  keyOrPt,String devKey,Date date){
		ResultBean result = new ResultBean();
		result.setRet(false);
		try{
			if(connected){
				// Admin sessions use open type 2, user sessions open type 4.
				int openType = type==1?2:4;
				ResultModel m = null;
				if(type==1){
					// A cached key longer than one byte is reused; a null or one-byte value means
					// no usable key yet, so a new handshake is made.
					if(adminKey==null||adminKey.length==1){
						LockCommander lc = new LockCommander();
						adminKey = lc.handshake(1, devKey, openType);
					}
					// A one-byte reply of 5 causes a second handshake with the fixed default admin
					// password after a 100 ms pause.
					if(adminKey.length==1&&adminKey[0]==5){
						Thread.sleep(100);
						LockCommander lc = new LockCommander();
						adminKey = lc.handshake(1,"DEFAULT_ADMIN_PW", openType);
					}
					// If the key is still one byte, m stays null and the call reports code:10003.
					if(adminKey.length>1){
						AdminClockCommand command = new AdminClockCommand();
						m = command.setClock(openType,adminKey,Utils.formatDate(date));
					}
				}else{
					if(userKey==null||userKey.length==1){
						LockCommander lc = new LockCommander();
						userKey = lc.handshake(2, keyOrPt, openType);
					}
					if(userKey!=null&&userKey.length>1){
						UserClockCommand command = new UserClockCommand();
						// openType is always 4 in this branch, so passing 4 matches the handshake.
						m = command.setClock(4, userKey, Utils.formatDate(date));
					}
				}
				if(m==null){
					result.setMsg("code:10003");
				}else if(m.getResultCode()==1){
					result.setRet(true);
					result.setMsg("success");
				}else{
					result.setMsg("code:76"+m.getResultCode());
				}
			}else{
				result.setMsg("code:10004");
			}
		}catch(Exception ex){
			result.setMsg(ex.getMessage());
		}
		return result;
	}

	/**Binding device
	 * @param connected Whether connected
	 * @param devKey  New password
	 * @param auth  Authorization mode
	 */
	public final ResultBean bindDevice(boolean connected,String devKey,int auth){
		ResultBean result = new ResultBean();
		result.setRet(false);
		try{
			if(connected){
				//step 1, query device information
				ResultModel m = new InfoCommand().queryInfo();
				if(m.getResultCode()==1){
					boolean isok =true;
					//step 2, set the mode when the install state is non-zero
					byte[] devid = Utils.longTobytes(m.getDevHid(), 8);
					// Only a non-zero install state needs the mode set, using the default key and
					// the device serial; a failure there skips the password change and reports
					// code:75 plus the result code.
					if(m.getInstallState()!=0x00){
						ModeCommand command= new ModeCommand();
						m=command.setMode(4,key, devid);
						if(m.getResultCode()!=1){
							isok=false;
							result.setMsg("code:75"+m.getResultCode());
						}
					}
					if(isok){//step 3,Modify the password
						PasswordChangeCommand command= new PasswordChangeCommand();
						// Replaces the default key with devKey under the given authorization mode.
						m = command.changePassword(key, devKey, 4, auth);
						if(m.getResultCode()==1){
							result.setRet(true);
							result.setMsg("success");
							result.setObj(Utils.byte2HexStr(devid));//Return the hardware serial number.
						}else{
							result.setMsg("code:57"+m.getResultCode());
						}
					}
				}else{
					result.setMsg("code:56"+m.getResultCode());
				}
			}else{
				result.setMsg("code:10004");
			}
		}catch(Exception ex){
			result.setMsg(ex.getMessage());
		}
		return result;
	}

	/** Set password
	 * @param connected Whether connected
	 * @param type 1 selects open type 2, anything else open type 4
	 * @param pwd  Admin password as hex, the first 8 bytes are used
	 * @param devKey Device key
	 */
	public final ResultBean setAdminKey(boolean connected,int type,String pwd,String devKey){
		ResultBean result = new ResultBean();
		result.setRet(false);
		try{
			byte[] pt = new byte[8];
			int openType = type==1?2:4;
			byte[] buffer = Utils.hexStringToBytes(pwd);
			// pwd must decode to at least 8 bytes or arraycopy throws and msg carries the
			// exception text; only the first 8 bytes are kept, so "0102030405060708FF" yields
			// 0102030405060708. This runs before the connected check.
			System.arraycopy(buffer, 0, pt, 0, 8);
			if(connected){
				PtInfoCommand command = new PtInfoCommand();
				ResultModel m = command.queryPtInfo();
				if(m.getResultCode()==1){
					boolean isok = true;
					// Install state 1 first needs a time sync with the default key and the pt
					// serial; any other state goes straight to sending the password.
					if(m.getInstallState()==1){
						TimeSyncCommand timeSyncCommand = new TimeSyncCommand();
						m = timeSyncCommand.syncTime(openType, key, Utils.hexStringToBytes(m.getPtHid()));
						if(m.getResultCode()!=1){
							isok = false;
							result.setMsg("code:61"+m.getResultCode());
						}
					}
					if(isok){
						//step 2,Send encoded password
						EncodeCommand command2 = new EncodeCommand();
						m = command2.sendEncoded(pt);
						if(m.getResultCode()==1){
							//step 3
							RequestSender requestSender = new RequestSender();
							// devKey is passed as both the first and third argument, together with
							// the default key and the 8 password bytes.
							m = requestSender.requestAuth(devKey, key,devKey, openType, pt,
									new byte[] { 1, 7 });
							if(m.getResultCode()==1){
								result.setMsg("success");
								result.setRet(true);
								// Returns the 8 password bytes actually used, as hex.
								result.setObj(Utils.byte2HexStr(pt));
							}else{
								result.setMsg("code:52"+m.getResultCode());
							}
						}else{
							result.setMsg("code:70"+m.getResultCode());
						}
					}
				}else{
					result.setMsg("code:58"+m.getResultCode());
				}
			}else{
				result.setMsg("code:10004");
			}
		}catch(Exception ex){
			result.setMsg(ex.getMessage());
		}
		return result;
	}

	/**timed granting
	 * @param connected Whether connected
	 * @param type 1 selects open type 2, anything else open type 4
	 * @param pt
	 *            Hid to grant
	 * @param startDate
	 *            Start time
	 * @param endDate
	 *            End time
	 * @param keyOrPt
	 *            Administrator password
	 * @param auth
	 *            User ID
	 */
	public final ResultLogHolder grantTimedAccess(boolean connected,int type,String pt,Date startDate,Date endDate,String keyOrPt,int auth){
		ResultLogHolder holder = new ResultLogHolder();
		ResultBean result = new ResultBean();
		result.setRet(false);
		try{
			int openType = type==1?2:4;
			if(connected){
				// Same cached-key rule as syncLockTime: a handshake happens only when no key
				// longer than one byte is held.
				if(adminKey==null||adminKey.length==1){
					LockCommander lc = new LockCommander();
					adminKey = lc.handshake(1, keyOrPt, openType);
				}
				if(adminKey.length==1&&adminKey[0]==5){
					// keyOrPt is replaced too, so the later encrypted send uses the same default
					// password the key came from.
					keyOrPt = "DEFAULT_ADMIN_PW";
					Thread.sleep(100);
					LockCommander lc = new LockCommander();
					adminKey = lc.handshake(1,keyOrPt, openType);
				}
				if(adminKey.length>1){
					AdminClockCommand command = new AdminClockCommand();
					// Sets the lock clock to the current time before any grant is sent; a failure
					// reports code:10002.
					ResultModel m = command.setClock(openType, adminKey,Utils.formatDate(new Date()));
					if(m.getResultCode()==1){
						//step 2,send password information
						byte[] pwd = buildAuthData(pt, startDate, endDate, auth);
						if(pwd!=null){
							System.out.println("userID="+auth);
							PasswordCommand command2 = new PasswordCommand();
							m = command2.sendEncrypted(openType, adminKey,keyOrPt, auth, pwd, 1);
							// The grant result is kept in r because m is reused by the read loop
							// below.
							int r = m.getResultCode();
							List<LogEntity> logs = new ArrayList<LogEntity>();
							// Reads follow-up responses until one has a result code other than 1,
							// converting each to a log; the logs are attached to the holder
							// whatever r is.
							while((m = new ReadCommand().readResponse(openType, adminKey)).getResultCode()==1){
								logs.add(toLogEntity(m));
							}
							holder.setLogs(logs);
							if(r==1){
								result.setRet(true);
								result.setMsg("success");
							}else{
								result.setMsg("code:53"+r);
							}
						}else{
							result.setMsg("code:10001");
						}
					}else{
						result.setMsg("code:10002");
					}
				}else{
					// Appends the one-byte handshake reply, so a reply of 2 gives "code:100032".
					result.setMsg("code:10003"+adminKey[0]);
				}
			}else{
				result.setMsg("code:10004");
			}
		}catch(Exception ex){
			result.setMsg(ex.getMessage());
		}
		// The holder always carries the result, and carries logs only if the grant was sent.
		holder.setResult(result);
		return holder;
	}

	/**Permission
	 * @param connected Whether connected
	 * @param type Type 1 is not supported
	 * @param strHid
	 *            Short hids
	 * @param longHid
	 *            Long hids, padded with zeros to 16 characters
	 * @param authBeginDate
	 *            Start time
	 * @param authEndDate
	 *            End time
	 * @param validDate
	 *            Registration validity in hours
	 * @param keyOrPt
	 *            User password
	 * @param devKey
	 *            Auth and init key of every grant
	 * @param auth
	 *            User ID
	 */
	public final ResultBean grantAccess(boolean connected,int type,List<String> strHid,List<String> longHid,Date authBeginDate,Date authEndDate,int validDate,String keyOrPt,String devKey,int auth){
		ResultBean result = new ResultBean();
		result.setRet(false);
		try{
			// Type 1 is refused with code:10005 before the connection is checked.
			if(type==1){
				result.setMsg("code:10005");
				return result;
			}
			if(connected){
				boolean isok = true;
				ResultModel m=null;
				// The user key is cached the same way as adminKey in syncLockTime and always uses
				// open type 4.
				if(userKey==null||userKey.length==1){
					LockCommander lc = new LockCommander();
					userKey = lc.handshake(2, keyOrPt, 4);
				}
				if(userKey!=null&&userKey.length>1){
					//step 1, start sending grants
					GrantCommand command= new GrantCommand();
					// Flag 0 with no list opens the grant exchange; flag 1 with the list sends the
					// grants themselves.
					m = command.sendGrants(4, userKey,auth, 0, null);
					if(m.getResultCode()==1){
						//step 2, send grants
						List<Grant> list = new ArrayList<Grant>();
						//step 2.1, short hids
						if(strHid!=null&&strHid.size()>0){
							for(String s :strHid){
								Grant g = new Grant();
								byte[] pwd = buildAuthData(s, authBeginDate, authEndDate, auth);
								// Each grant uses devKey as both its auth and init key, and
								// carries the packed auth data as its device key.
								g.setDevAuthKey(devKey);
								g.setDevInitKey(devKey);
								g.setHid(s);
								g.setDevkey(pwd);
								list.add(g);
							}
						}
						//step 2.2, long hids padded with zeros to 16 characters
						if(longHid!=null&&longHid.size()>0){
							for(String s :longHid){
								// Pads short hids with trailing zeros to 16 characters, so "12AB"
								// becomes "12AB000000000000"; longer hids give a negative count
								// and stay unchanged.
								int len = 16-s.length();
								for(int i=0;i<len;i++){
									s+= "0";
								}
								Grant g = new Grant();
								byte[] pwd = buildAuthData(s, authBeginDate, authEndDate, auth);
								g.setDevAuthKey(devKey);
								g.setDevInitKey(devKey);
								g.setHid(s);
								g.setDevkey(pwd);
								list.add(g);
							}
						}
						m = new GrantCommand().sendGrants(4, userKey, auth, 1, list);
						if(m.getResultCode()!=1){
							isok = false;
							result.setMsg("code:551"+m.getResultCode());
						}
					}else{
						isok = false;
						result.setMsg("code:550"+m.getResultCode());
					}
					if(isok){
						UserClockCommand command2 = new UserClockCommand();
						//step 3, Time synchronization
						m = command2.setClock(4, userKey, Utils.formatDate(new Date()));
						if(m.getResultCode()!=1){
							result.setMsg("code:76"+m.getResultCode());
							return result;
						}
						if(devHid==null){//Read hardware serial number
							m = new InfoCommand().queryInfo();
							if(m.getResultCode()==1){
								devHid = Utils.longTobytes(m.getDevHid(), 8);
							}
						}
						//step 4,To register
						Date dbegin = new Date();
						// The registration window runs from now for validDate hours, so validDate
						// 24 starting at 10:00 ends at 10:00 the next day.
						Calendar c = Calendar.getInstance();
						c.setTime(dbegin);
						c.add(Calendar.HOUR_OF_DAY, validDate);
						Date dend = c.getTime();
						RegisterCommand command3= new RegisterCommand();
						m= command3.registerDevice( 4, devHid, userKey,Utils.formatDate(dbegin), Utils.formatDate(dend));
						if(m.getResultCode()==1){
							result.setRet(true);
							result.setMsg("success");
						}else{
							result.setMsg("code:78"+m.getResultCode());
						}
					}
				}else{
					result.setMsg("code:10003");
				}
			}else{
				result.setMsg("code:10004");
			}
		}catch(Exception ex){
			result.setMsg(ex.getMessage());
		}
		return result;
	}

	/** Read log information
	 * @param connected Whether connected
	 * @param type Type 1 returns an empty list
	 * @param pwd  User password
	 * @param auth  User ID
	 */
	public final ResultBean readLogs(boolean connected,int type,String pwd,int auth){
		ResultBean result = new ResultBean();
		List<LogEntity> logs = new ArrayList<LogEntity>();
		result.setRet(false);
		try{
			// Type 1 returns success with an empty list without touching the lock.
			if(type==1){
				result.setRet(true);
				result.setObj(logs);
				return result;
			}
			if(connected){
				ResultModel m=null;
				if(userKey==null||userKey.length==1){
					LockCommander lc = new LockCommander();
					userKey = lc.handshake(2, pwd, 4);
				}
				if(userKey!=null&&userKey.length>1){
					LogRequestCommand command = new LogRequestCommand();
					m = command.requestLogs(4, userKey, auth);
					if(m.getResultCode()==1){
						// Success is marked once the log request is accepted, so logs read before
						// the loop stops are still returned.
						result.setRet(true);
						result.setMsg("success");
						long t = System.currentTimeMillis();
						// Each pass reads one log; the loop ends on the first result code other
						// than 1, or once more than 30 seconds have passed since the request.
						while(true){
							LogNoticeCommand command3 = new LogNoticeCommand();
							m = command3.readLog(4, userKey);
							if(m.getResultCode()==1){
								logs.add(toLogEntity(m));
							}else{
								break;
							}
							//Stop reading after 30 seconds
							if(System.currentTimeMillis()-t>30*1000){
								break;
							}
						}
					}
				}else{
					result.setMsg("code:10003");
				}
			}else{
				result.setMsg("code:10004");
			}
			// The list is attached only on success; otherwise obj is left unset.
			if(result.isRet()){
				result.setObj(logs);
			}
		}catch(Exception ex){
			result.setMsg(ex.getMessage());
		}
		return result;
	}

	/**
	 * Clear the buffer
	 */
	public final void clearSession(){
		// Dropping the cached keys forces a new handshake on the next keyed call, and devHid is
		// fetched again when it is next needed.
		userKey=null;
		adminKey=null;
		devHid=null;
	}

	/**
	 * Packs grant data as a 4-byte user id, then the hid left-padded with zero bytes to 8 bytes,
	 * then the formatted begin, end and current dates as bytes in the platform default charset.
	 * For hid "1234", six zero bytes precede 0x12 0x34, and hids over 8 bytes are written
	 * unpadded. Any exception is printed and null is returned.
	 */
	@SuppressWarnings("resource")
	private static byte[] buildAuthData(String strHid,Date begin,Date end,int auth){
		byte[] pwd=null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try{
			byte[] b = Utils.hexStringToBytes(strHid);
			os.write(Utils.toByteArray(auth, 4));//4  user ID
			for(int i=0;i<8-b.length;i++){//Pad with zeros to eight bytes
				os.write(0);
			}
			os.write(b);//hid
			os.write(Utils.formatDate(begin).getBytes());//start date
			os.write(Utils.formatDate(end).getBytes());//end date
			os.write(Utils.formatDate(new Date()).getBytes());//current date
			pwd = os.toByteArray();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try {
				os.close();
				os=null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pwd;
	}

	/**
	 * Maps a log reply: op types 1, 5 and 7 become KEY, FSU and BLE, and other values leave the
	 * type unset; success is true only for op result 1, and the user id is shown as 2 bytes of
	 * hex.
	 */
	private static LogEntity toLogEntity(ResultModel result){
		LogEntity e = new LogEntity();
		e.setActionDate(Utils.parseDate(result.getTime()));
		e.setUserId(Utils.byte2HexStr(Utils.toByteArray(result.getUserId(), 2)));
		e.setLockId(result.getPtHid());
		switch(result.getOpType()){
		case 1:
			e.setLogType(LogType.KEY);
			break;
		case 5:
			e.setLogType(LogType.FSU);
			break;
		case 7:
			e.setLogType(LogType.BLE);
			break;
		}
		e.setSuccess(result.getOpResult()==1?true:false);
		return e;
	}

}
