/*
 * Builds one DAO per entity over a shared database. The constructor copies each DaoConfig that
 * DaoMaster registered, gives the copy an identity scope of the requested type, wraps it in its
 * DAO, and registers that DAO under its entity class. Because the configs are cloned, two sessions
 * from the same DaoMaster keep separate identity caches while sharing the same SQLiteDatabase and
 * table metadata. All fields are final and set once, so a session's set of DAOs never changes, and
 * the getters only hand back those instances.
 */
package com.belrefen.db.greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The DAOs of one session over the app's database (see DaoMaster), with their identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each holds the identity scope its DAO reads and
     * writes through.
     */
    private final DaoConfig dClassHourDaoConfig;
    private final DaoConfig dZhiboDaoConfig;
    private final DaoConfig gClassHourDaoConfig;
    private final DaoConfig gDownloadInfoDaoConfig;
    private final DaoConfig gMyCourseDaoConfig;
    private final DaoConfig gSectionDaoConfig;
    private final DaoConfig pastCourseDaoConfig;
    private final DaoConfig studyStateDaoConfig;
    private final DaoConfig userDownloadDaoConfig;
    private final DaoConfig videoProgressDaoConfig;

    private final DClassHourDao dClassHourDao;
    private final DZhiboDao dZhiboDao;
    private final GClassHourDao gClassHourDao;
    private final GDownloadInfoDao gDownloadInfoDao;
    private final GMyCourseDao gMyCourseDao;
    private final GSectionDao gSectionDao;
    private final PastCourseDao pastCourseDao;
    private final StudyStateDao studyStateDao;
    private final UserDownloadDao userDownloadDao;
    private final VideoProgressDao videoProgressDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from altering the master's shared config; without it
        // every session would share one cache. get returns null for a DAO class DaoMaster did not
        // register, and clone then throws NullPointerException.
        dClassHourDaoConfig = daoConfigMap.get(DClassHourDao.class).clone();
        // With IdentityScopeType.None the config gets no cache, so each load builds a new entity
        // object.
        dClassHourDaoConfig.initIdentityScope(type);

        dZhiboDaoConfig = daoConfigMap.get(DZhiboDao.class).clone();
        dZhiboDaoConfig.initIdentityScope(type);

        gClassHourDaoConfig = daoConfigMap.get(GClassHourDao.class).clone();
        gClassHourDaoConfig.initIdentityScope(type);

        gDownloadInfoDaoConfig = daoConfigMap.get(GDownloadInfoDao.class).clone();
        gDownloadInfoDaoConfig.initIdentityScope(type);

        gMyCourseDaoConfig = daoConfigMap.get(GMyCourseDao.class).clone();
        gMyCourseDaoConfig.initIdentityScope(type);

        gSectionDaoConfig = daoConfigMap.get(GSectionDao.class).clone();
        gSectionDaoConfig.initIdentityScope(type);

        pastCourseDaoConfig = daoConfigMap.get(PastCourseDao.class).clone();
        pastCourseDaoConfig.initIdentityScope(type);

        studyStateDaoConfig = daoConfigMap.get(StudyStateDao.class).clone();
        studyStateDaoConfig.initIdentityScope(type);

        userDownloadDaoConfig = daoConfigMap.get(UserDownloadDao.class).clone();
        userDownloadDaoConfig.initIdentityScope(type);

        videoProgressDaoConfig = daoConfigMap.get(VideoProgressDao.class).clone();
        videoProgressDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope; each receives its own config
        // and this session.
        dClassHourDao = new DClassHourDao(dClassHourDaoConfig, this);
        dZhiboDao = new DZhiboDao(dZhiboDaoConfig, this);
        gClassHourDao = new GClassHourDao(gClassHourDaoConfig, this);
        gDownloadInfoDao = new GDownloadInfoDao(gDownloadInfoDaoConfig, this);
        gMyCourseDao = new GMyCourseDao(gMyCourseDaoConfig, this);
        gSectionDao = new GSectionDao(gSectionDaoConfig, this);
        pastCourseDao = new PastCourseDao(pastCourseDaoConfig, this);
        studyStateDao = new StudyStateDao(studyStateDaoConfig, this);
        userDownloadDao = new UserDownloadDao(userDownloadDaoConfig, this);
        videoProgressDao = new VideoProgressDao(videoProgressDaoConfig, this);

        // Maps each entity class to its DAO so the session's generic calls, such as
        // insert(entity), find the right DAO from the entity's class; an entity missing here
        // cannot go through those calls.
        registerDao(DClassHour.class, dClassHourDao);
        registerDao(DZhibo.class, dZhiboDao);
        registerDao(GClassHour.class, gClassHourDao);
        registerDao(GDownloadInfo.class, gDownloadInfoDao);
        registerDao(GMyCourse.class, gMyCourseDao);
        registerDao(GSection.class, gSectionDao);
        registerDao(PastCourse.class, pastCourseDao);
        registerDao(StudyState.class, studyStateDao);
        registerDao(UserDownload.class, userDownloadDao);
        registerDao(VideoProgress.class, videoProgressDao);
    }

    /**
     * Returns the single instance created in the constructor, the same for the whole session.
     */
    public DClassHourDao getDClassHourDao() {
        return dClassHourDao;
    }

    public DZhiboDao getDZhiboDao() {
        return dZhiboDao;
    }

    public GClassHourDao getGClassHourDao() {
        return gClassHourDao;
    }

    public GDownloadInfoDao getGDownloadInfoDao() {
        return gDownloadInfoDao;
    }

    public GMyCourseDao getGMyCourseDao() {
        return gMyCourseDao;
    }

    public GSectionDao getGSectionDao() {
        return gSectionDao;
    }

    public PastCourseDao getPastCourseDao() {
        return pastCourseDao;
    }

    public StudyStateDao getStudyStateDao() {
        return studyStateDao;
    }

    public UserDownloadDao getUserDownloadDao() {
        return userDownloadDao;
    }

    public VideoProgressDao getVideoProgressDao() {
        return videoProgressDao;
    }
}
