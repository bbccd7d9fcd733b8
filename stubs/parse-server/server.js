// Local replacement of the hosted Parse backend the app was written for: the open-source
// parse-server on PostgreSQL. `node server.js` seeds the catalogue (seed/seed.json) through a
// second, in-process server that may set fixed objectIds, then serves the app on 127.0.0.1:1337.
const path = require('path');
const fs = require('fs');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter').default;

const APP_ID = 'YOUR_PARSE_APPLICATION_ID';
const CLIENT_KEY = 'YOUR_PARSE_CLIENT_KEY';
const MASTER_KEY = process.env.PARSE_MASTER_KEY || 'local-master-key';
const DATA_DIR = process.env.PARSE_DATA_DIR || path.join(__dirname, 'data');
const CATALOGUE = ['Category', 'Program', 'Exercise', 'ExerciseImage'];

function options(port, extra) {
  const url = `http://localhost:${port}/parse`;
  return Object.assign({
    appId: APP_ID,
    clientKey: CLIENT_KEY,
    masterKey: MASTER_KEY,
    masterKeyIps: ['127.0.0.1', '::1'],
    databaseURI: process.env.DATABASE_URI,
    filesAdapter: new FSFilesAdapter(),
    allowClientClassCreation: true,
    enableAnonymousUsers: true,
    serverURL: url,
    publicServerURL: url,
    port,
    host: '127.0.0.1',
    mountPath: '/parse',
    silent: true,
  }, extra);
}

async function rest(base, method, route, body, contentType) {
  const response = await fetch(base + route, {
    method,
    headers: { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY,
      'Content-Type': contentType || 'application/json' },
    body: contentType ? body : JSON.stringify(body),
  });
  const json = await response.json();
  if (!response.ok) throw new Error(`${method} ${route}: ${JSON.stringify(json)}`);
  return json;
}

async function seed() {
  const port = 1338;
  const server = await ParseServer.startApp(options(port, { allowCustomObjectId: true }));
  const base = `http://localhost:${port}/parse`;
  const seedDir = path.join(__dirname, 'seed');
  const files = {};
  const file = async (name) => {
    if (!files[name]) {
      const type = name.endsWith('.png') ? 'image/png' : 'video/mp4';
      const saved = await rest(base, 'POST', `/files/${name}`, fs.readFileSync(path.join(seedDir, name)), type);
      files[name] = { __type: 'File', name: saved.name, url: saved.url };
    }
    return files[name];
  };
  const pointer = (className, objectId) => ({ __type: 'Pointer', className, objectId });
  const relation = (className, ids) => ({ __op: 'AddRelation', objects: ids.map((id) => pointer(className, id)) });

  const { categories } = JSON.parse(fs.readFileSync(path.join(seedDir, 'seed.json'), 'utf8'));
  for (const category of categories) {
    const programIds = [];
    for (const { exercises, image, ...program } of category.programs) {
      const exerciseIds = [];
      for (const { key, images, video_sm, video_m, ...exercise } of exercises) {
        const imagePointers = [];
        for (const name of images) {
          const saved = await rest(base, 'POST', '/classes/ExerciseImage', { file: await file(name) });
          imagePointers.push(pointer('ExerciseImage', saved.objectId));
        }
        const saved = await rest(base, 'POST', '/classes/Exercise', Object.assign(exercise, {
          images: imagePointers, video_sm: await file(video_sm), video_m: await file(video_m) }));
        exerciseIds.push(saved.objectId);
      }
      const saved = await rest(base, 'POST', '/classes/Program', Object.assign(program, {
        image: await file(image), exercises: relation('Exercise', exerciseIds) }));
      programIds.push(saved.objectId);
    }
    await rest(base, 'POST', '/classes/Category', {
      objectId: category.objectId, name: category.name, programs: relation('Program', programIds) });
  }
  // The app finds its own programs with deleted != true, which on PostgreSQL leaves out rows that
  // have no value: they start as not deleted.
  await rest(base, 'POST', '/schemas/MyProgram', {
    className: 'MyProgram', fields: { deleted: { type: 'Boolean', defaultValue: false } } });
  // The catalogue is read-only to the app.
  const readOnly = { find: { '*': true }, get: { '*': true }, count: { '*': true },
    create: {}, update: {}, delete: {}, addField: {} };
  for (const className of CATALOGUE) {
    await rest(base, 'PUT', `/schemas/${className}`, { classLevelPermissions: readOnly });
  }
  await new Promise((resolve) => server.server.close(resolve));
}

async function main() {
  // The files adapter keeps uploaded files under ./files of the working directory.
  fs.mkdirSync(DATA_DIR, { recursive: true });
  process.chdir(DATA_DIR);
  if (process.argv.includes('--seed')) await seed();
  await ParseServer.startApp(options(1337));
  console.log('parse-server listening on http://127.0.0.1:1337/parse');
}

main().catch((error) => {
  console.error(error);
  process.exit(1);
});
